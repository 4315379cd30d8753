package com.mivetia.rancher.adapter

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mivetia.rancher.R
import com.mivetia.rancher.bean.SubTitle
import com.mivetia.rancher.bean.SubTitles

class TypeDialogAdapter protected constructor() :
        BaseQuickAdapter<Any, BaseViewHolder>(0) {
    /**
     * Maps a SubTitles parameter to the id of its selected entry. Selecting an entry clears its
     * siblings, so each key holds at most one id.
     */
    private val selectedIds: HashMap<String, String> = HashMap()
    /**
     * 绑定
     */
    override fun convert(holder: BaseViewHolder?, o: Any?) {
        bindSubTitles(holder, o as SubTitles?)
    }

    /**
     * 绑定类型数据
     */
    protected fun bindSubTitles(d: BaseViewHolder?, c: SubTitles?) {
        d?.let {
            // c must be non-null. A null item throws NullPointerException here or below.
            d.setText(R.id.tv_type, c!!.title)
        }

        val headers = c!!.subTitles
        if (headers != null && headers.size > 0) {
            for (data in headers) {
                // Seeds the map from entries already tagged "1". If several are tagged, the last
                // one wins.
                if ("1" == data.selectTag) {
                    selectedIds[c.parameter!!] = data.id.toString()
                }
            }
            val rvListData = d?.getView<RecyclerView>(R.id.rv_list_data)!!
            rvListData.layoutManager = GridLayoutManager(mContext, 4)
            val b = DataDialogAdapter(R.layout.item_dialog_data_layout, c.parameter!!)
            d?.addOnClickListener(R.id.tv_item)
            b.onItemChildClickListener = object : OnItemChildClickListener {
                override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
                    if (view.id == R.id.tv_item) {
                        val info = b.getItem(i) as SubTitle
                        // Tapping the selected entry again deselects it and drops its key.
                        if ("1" == info.selectTag) {
                            selectedIds.remove(c.parameter!!)
                            (b.getItem(i) as SubTitle).selectTag = "0"

                            b.notifyDataSetChanged()
                        } else {
                            // Single choice: every other entry is reset to "0" before the tapped
                            // one is marked.
                            for ((index) in b.data.withIndex()) {
                                if (index != i) {
                                    val o = b.data[index] as SubTitle
                                    o.selectTag = "0"
                                }
                            }
                            (mData[d!!.position] as SubTitles).subTitles!![i].selectTag = "1"
                            // The selection is written into mData at the holder's position, so it
                            // stays on the model for later binds.
                            selectedIds[b.typeId!!] = (mData[d!!.position] as SubTitles).subTitles!![i].id!!
                            b.notifyDataSetChanged()
                        }

                    }
                }
            }
            rvListData.adapter = b
            b.addData(c.subTitles!!)
        }
    }
}
