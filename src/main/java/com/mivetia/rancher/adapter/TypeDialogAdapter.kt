/*
 * Binds the rows of a type-choice dialog, where each row shows a SubTitles title above a nested
 * four-column grid of its options built with DataDialogAdapter. A single selectedIds map, shared
 * by all rows, keeps at most one chosen option id per row parameter. It is first filled from
 * options whose selectTag is "1", then updated by taps on the grid, which act as single selection
 * where tapping the chosen option again clears it.
 */
package com.mivetia.rancher.adapter

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mivetia.rancher.R
import com.mivetia.rancher.bean.SubTitles

class TypeDialogAdapter protected constructor() :
        BaseQuickAdapter<Any, BaseViewHolder>(0) {
    /**
     * Keyed by the row parameter, so when several options start with selectTag "1" the last one
     * seeded wins.
     */
    private val selectedIds: HashMap<String, String> = HashMap()
    /**
     * 绑定
     */
    override fun convert(holder: BaseViewHolder?, item: Any?) {
        bindSubTitles(holder, item as SubTitles?)
    }

    /**
     * 绑定类型数据
     */
    protected fun bindSubTitles(holder: BaseViewHolder?, item: SubTitles?) {
        holder?.let {
            // item must be non-null. A null item throws NullPointerException here or below.
            holder.setText(R.id.tv_type, item!!.title)
        }

        val headers = item!!.subTitles
        // With a null or empty option list only the title is set, and no grid, adapter or listener
        // is attached.
        if (headers != null && headers.size > 0) {
            for (data in headers) {
                if ("1" == data.selectTag) {
                    selectedIds[item.parameter!!] = data.id.toString()
                }
            }
            val rvListData = holder?.getView<RecyclerView>(R.id.rv_list_data)!!
            rvListData.layoutManager = GridLayoutManager(mContext, 4)
            val dataAdapter = DataDialogAdapter(R.layout.item_dialog_data_layout, item.parameter!!)
            holder?.addOnClickListener(R.id.tv_item)
            dataAdapter.onItemChildClickListener = object : OnItemChildClickListener {
                override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                    if (view.id == R.id.tv_item) {
                        val info = dataAdapter.getItem(position)!!
                        // Tapping the chosen option clears its tag and drops the row's key.
                        // Tapping another option clears every other tag, marks it "1" through the
                        // row's SubTitles at the holder's current position, and stores its id
                        // under dataAdapter.typeId.
                        if ("1" == info.selectTag) {
                            selectedIds.remove(item.parameter!!)
                            info.selectTag = "0"

                            dataAdapter.notifyDataSetChanged()
                        } else {
                            for (index in dataAdapter.data.indices) {
                                if (index != position) {
                                    dataAdapter.data[index].selectTag = "0"
                                }
                            }
                            (mData[holder!!.position] as SubTitles).subTitles!![position].selectTag = "1"
                            selectedIds[dataAdapter.typeId] = (mData[holder!!.position] as SubTitles).subTitles!![position].id!!
                            dataAdapter.notifyDataSetChanged()
                        }

                    }
                }
            }
            rvListData.adapter = dataAdapter
            dataAdapter.addData(item.subTitles!!)
        }
    }
}
