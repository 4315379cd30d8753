package com.mivetia.rancher.activity

import android.content.Intent
import com.mivetia.rancher.R
import com.mivetia.rancher.activity.login.PwdLoginActivity
import com.mivetia.rancher.bean.BaseBean
import com.mivetia.rancher.bean.City
import com.mivetia.rancher.bean.Province
import com.mivetia.rancher.bean.UserAddress
import com.mivetia.rancher.http.HttpUtil
import com.mivetia.rancher.utils.HttpObserver
import com.mivetia.rancher.utils.ToastUtils
import kotlinx.android.synthetic.main.activity_add_address.*
import org.greenrobot.eventbus.EventBus
import unnamed.AddressPickerDialog
import unnamed.BaseActivity
import unnamed.RefreshActivity
import unnamed.ValueChangeListener
import unnamed.ValueUpdateListener

/**
 * 添加/编辑收货地址. Opened with no extras to add, or with the UserAddress to edit under "data".
 * The region comes from the province/city/district picker, fed by the server's region tree.
 */
class AddAddressActivity : BaseActivity() {

    private var address: UserAddress? = null
    private var provinces: List<Province> = ArrayList()

    private var pId = 0
    private var cId = 0
    private var aId = ""
    private var provinceName = ""
    private var cityName = ""
    private var areaName = ""

    override fun getLayoutId(): Int = R.layout.activity_add_address

    override fun initView() {
        super.initView()
        back.setOnClickListener { finish() }
        address = intent.getSerializableExtra("data") as UserAddress?
        tv_title.text = if (address == null) "添加地址" else "编辑地址"
        address?.let {
            et_name.setText(it.name)
            et_phone.setText(it.phone)
            et_detail.setText(it.detail)
            cb_default.isChecked = it.reserve == 1
            pId = it.pId
            cId = it.cId
            aId = it.aId
            provinceName = it.provinceName ?: ""
            cityName = it.cityName ?: ""
            areaName = it.areaName ?: ""
            tv_area.text = provinceName + cityName + areaName
        }
        tv_area.setOnClickListener { showAreaPicker() }
        bt_save.setOnClickListener { saveAddress() }
        loadAreas()
    }

    private fun loadAreas() {
        HttpUtil.getListData("user/areaList", HashMap<String, String>(), Province::class.java)
            .subscribe(object : HttpObserver<List<Province>>() {
                override fun onNext(t: List<Province>) {
                    provinces = t
                }

                override fun onError(e: Throwable) {
                    ToastUtils.showToast(this@AddAddressActivity, e.message.toString())
                }
            })
    }

    private fun showAreaPicker() {
        if (provinces.isEmpty()) return
        val dialog = AddressPickerDialog(this)
        // Every wheel move refills the lower wheels from the chosen province and city.
        dialog.finishSelectListener = object : ValueUpdateListener {
            override fun onValuesUpdated(provinceIndex: Int, cityIndex: Int, districtIndex: Int) {
                fillWheels(dialog, provinceIndex, cityIndex)
            }
        }
        dialog.finishListener = object : ValueChangeListener {
            override fun onValuesChanged(provinceIndex: Int, cityIndex: Int, districtIndex: Int) {
                chooseArea(provinceIndex, cityIndex, districtIndex)
            }
        }
        dialog.setProvinces(provinces.map { it.name }.toTypedArray())
        fillWheels(dialog, 0, 0)
    }

    private fun fillWheels(dialog: AddressPickerDialog, provinceIndex: Int, cityIndex: Int) {
        val cities = pick(provinces, provinceIndex)?.citys ?: ArrayList()
        dialog.setCities(cities.map { it.name }.toTypedArray())
        val districts = pick(cities, cityIndex)?.citys ?: ArrayList()
        dialog.setDistricts(districts.map { it.name }.toTypedArray(), false)
    }

    private fun chooseArea(provinceIndex: Int, cityIndex: Int, districtIndex: Int) {
        val province = pick(provinces, provinceIndex) ?: return
        val city: City? = pick(province.citys, cityIndex)
        val district: City? = pick(city?.citys ?: ArrayList(), districtIndex)
        pId = province.id
        provinceName = province.name
        cId = city?.id ?: 0
        cityName = city?.name ?: ""
        aId = district?.id?.toString() ?: ""
        areaName = district?.name ?: ""
        tv_area.text = provinceName + cityName + areaName
    }

    /** The row at index, or the last one when a wheel reports an index past a shorter list. */
    private fun <T> pick(list: List<T>, index: Int): T? = list.getOrNull(index) ?: list.lastOrNull()

    private fun saveAddress() {
        val map = HashMap<String, String>()
        map["name"] = et_name.text.toString().trim()
        map["phone"] = et_phone.text.toString().trim()
        map["pId"] = pId.toString()
        map["cId"] = cId.toString()
        map["aId"] = aId
        map["provinceName"] = provinceName
        map["cityName"] = cityName
        map["areaName"] = areaName
        map["detail"] = et_detail.text.toString().trim()
        map["reserve"] = if (cb_default.isChecked) "1" else "0"
        address?.id?.let { map["id"] = it.toString() }
        showLoading("")
        HttpUtil.postData(if (address == null) "user/addAddress" else "user/editAddress", map, BaseBean::class.java)
            .subscribe(object : HttpObserver<BaseBean>() {
                override fun onNext(t: BaseBean) {
                    dismissLoading()
                    ToastUtils.showToast(this@AddAddressActivity, "保存成功")
                    // The address lists reload on the refresh tag.
                    EventBus.getDefault().post(RefreshActivity.refreshTag)
                    finish()
                }

                override fun onError(e: Throwable) {
                    dismissLoading()
                    ToastUtils.showToast(this@AddAddressActivity, e.message.toString())
                }

                override fun onFinish() {
                    super.onFinish()
                    dismissLoading()
                    startActivity(Intent(this@AddAddressActivity, PwdLoginActivity::class.java))
                }
            })
    }
}
