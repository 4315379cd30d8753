/*
 * Shows a dialog with up to four linked wheels for choosing province, city, district and a further
 * district level, and reports choices through two listeners. Callers fill the wheels with
 * setProvinces, setCities, setDistricts and setSubDistricts. The first three wheels start on an
 * index preset through the companion object until the user scrolls them. onChanged records the new
 * index and, when a higher wheel moves, clears the lower-level scroll flags and presets. It then
 * reports all three indexes to finishSelectListener on every change. Tapping finish closes the
 * dialog and passes the same indexes to finishListener.
 */
package unnamed

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.mivetia.rancher.R
import Wheel.ArrayWheelAdapter
import Wheel.OnWheelChangedListener
import Wheel.WheelView

class AddressPickerDialog(context: Context) : BaseDialog(context), OnWheelChangedListener {
    /**
     * Must be assigned before any wheel moves, because onChanged calls it on every change and an
     * unset lateinit throws.
     */
    lateinit var finishSelectListener: ValueUpdateListener
    /**
     * Must be assigned before the finish button is tapped.
     */
    lateinit var finishListener: ValueChangeListener
    /**
     * Each flag stays false until its wheel is scrolled. While it is false, the matching setter
     * selects the companion preset index instead of keeping the user's position.
     */
    var provinceScrolled: Boolean = false
    var cityScrolled: Boolean = false
    var districtScrolled: Boolean = false
    private lateinit var provinces: Array<String>
    private lateinit var cities: Array<String>
    var selectedProvince: Int = 0
    var selectedCity: Int = 0
    var selectedDistrict: Int = 0

    /**
     * Cap on the number of visible wheel rows.
     */
    private val DEFAULT_NUMBER = 7

    init {
        // The dialog is shown as soon as it is constructed, so the setters and listeners are
        // applied to a dialog that is already visible.
        show()
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_address_layout
    }

    fun setProvinces(provinces: Array<String>) {
        this.provinces = provinces
        findViewById<WheelView>(R.id.id_province).setViewAdapter(ArrayWheelAdapter<String>(context, provinces))
        if (!provinceScrolled) {
            findViewById<WheelView>(R.id.id_province).setCurrentItem(sProvinceNo)
        }

        // The city wheel's row count follows the province count up to the cap: 5 provinces give 5
        // city rows, and 30 give 7.
        if (provinces.size < DEFAULT_NUMBER) {
            findViewById<WheelView>(R.id.id_city).setVisibleItems(provinces.size)
        } else {
            findViewById<WheelView>(R.id.id_city).setVisibleItems(DEFAULT_NUMBER)
        }
    }

    fun setCities(cities: Array<String>) {
        findViewById<WheelView>(R.id.id_city).setVisibility(View.VISIBLE)
        this.cities = cities
        findViewById<WheelView>(R.id.id_city).setViewAdapter(ArrayWheelAdapter<String>(context, cities))
        if (!cityScrolled) {
            findViewById<WheelView>(R.id.id_city).setCurrentItem(sCityNo)
        }
        findViewById<WheelView>(R.id.id_city).setVisibleItems(DEFAULT_NUMBER)
    }

    fun setDistricts(districts: Array<String>, animate: Boolean) {
        findViewById<WheelView>(R.id.id_district).setViewAdapter(ArrayWheelAdapter<String>(context, districts))

        findViewById<WheelView>(R.id.id_district).setVisibility(View.VISIBLE)
        if (!districtScrolled) {
            findViewById<WheelView>(R.id.id_district).setCurrentItem(sDistrictNo)
        }
        findViewById<WheelView>(R.id.id_district).setVisibleItems(DEFAULT_NUMBER)
    }

    fun setSubDistricts(subDistricts: Array<String>) {
        findViewById<WheelView>(R.id.id_district1).setVisibility(View.VISIBLE)
        findViewById<WheelView>(R.id.id_district1).setViewAdapter(ArrayWheelAdapter<String>(context, subDistricts))
        findViewById<WheelView>(R.id.id_district1).setCurrentItem(4)
    }

    override fun initView() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.tv_finish).setOnClickListener {
            dismiss()
            finishListener.onValuesChanged(selectedProvince, selectedCity, selectedDistrict)
        }
        findViewById<WheelView>(R.id.id_province).addChangingListener(this)
        findViewById<WheelView>(R.id.id_city).addChangingListener(this)
        findViewById<WheelView>(R.id.id_district).addChangingListener(this)
        findViewById<WheelView>(R.id.id_district1).addChangingListener(this)
    }

    /**
     * A null wheel leaves current at 0, which matches no generated view id, yet the listener is
     * still called with unchanged indexes. Changes from id_district1 take the same path.
     */
    override fun onChanged(wheel: WheelView?, oldValue: Int, newValue: Int) {
        var current = 0
        if (wheel != null) {
            current = wheel.id
        }
        if (current == R.id.id_province) {
            provinceScrolled = true
            selectedProvince = newValue
            // Moving the province invalidates the lower choices: clearing the flags and presets
            // makes the next setCities and setDistricts select item 0. selectedCity and
            // selectedDistrict keep their values until those wheels report a change.
            if (cityScrolled) {
                cityScrolled = false
                sCityNo = 0
            }
            if (districtScrolled) {
                districtScrolled = false
                sDistrictNo = 0
            }
        }
        if (current == R.id.id_city) {
            cityScrolled = true
            selectedCity = newValue
            if (districtScrolled) {
                districtScrolled = false
                sDistrictNo = 0
            }
        }
        if (current == R.id.id_district) {
            districtScrolled = true
            selectedDistrict = newValue
        }
        finishSelectListener.onValuesUpdated(selectedProvince, selectedCity, selectedDistrict)
    }

    override fun dismiss() {
        super.dismiss()
    }

    companion object {
        /**
         * The presets live in the companion, so every dialog instance shares them and they outlast
         * dismissal until a setter or a province or city change resets them.
         */
        private var sProvinceNo: Int = 0
        private var sCityNo: Int = 0
        private var sDistrictNo: Int = 0

        fun setProvinceIndex(pIndex: Int) {
            sProvinceNo = pIndex
        }

        fun setCityIndex(pIndex: Int) {
            sCityNo = pIndex
        }

        fun setDistrictIndex(pIndex: Int) {
            sDistrictNo = pIndex
        }
    }
}
