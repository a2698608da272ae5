package com.app.main.ui.activity

import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import app.app.core.core.ConfirmDialog
import app.core.core.core.helper.ActivityHelper
import app.data.core.core.FileItem
import app.util.core.core.AppUtils
import com.solvolia.nskks.okskd.absndj.BaseListFragment
import com.bx.scan.kuaiwen.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.zenledex.cnjskee.folderpicker.FileMoreDialog
import com.zenledex.cnjskee.folderpicker.FoldInfoDialog
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File

class DocumentFoldFragment : BaseListFragment(){
    inner class LoadSelectedFilesAction : (() -> Unit) {
        override fun invoke() {
            val files = mutableListOf<File>()
            // An empty or null selection still opens the file screen, with an empty list.
            if (selectedItems != null && selectedItems.size > 0) {
                for (i in selectedItems.indices) {
                    // Only folders carry a JSON list of file paths
                    if (selectedItems[i].isFolder && !selectedItems[i].fileJson.isNullOrEmpty()) {
                        // Each folder's fileJson holds a JSON array of path strings; every path
                        // becomes a File in the order stored.
                        val listType = object : TypeToken<List<String>>() {}.type
                        val list =
                            Gson().fromJson<List<String>>(selectedItems[i].fileJson, listType)
                        for (j in list.indices) {
                            files.add(File(list[j]))
                        }
                    }
                }
            }
            // After opening the files, the top bar is restored, the file and bottom action bars
            // are hidden, and selection mode is left.
            ActivityHelper.startFileActivity(requireActivity(), files)
            requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
            listAdapter.setSelectMode(false)
        }
    }

    inner class ShowSortDialogAction : (() -> Unit) {
        override fun invoke() {
            // The sort dialog is created once and reused; the listener is set again on every show.
            if (sortDialog == null) {
                sortDialog = FileMoreDialog(requireActivity())
            }
            sortDialog!!.setOnItemClickListener(SortOptionListener())
            sortDialog!!.show(childFragmentManager, "sortDialog")
            // The sort list is assigned after show, so the dialog receives it once it is already
            // displayed.
            sortDialog!!.sortList = sortDataAndgetString()
            selectMode = false
        }

        inner class SortOptionListener : FileMoreDialog.OnItemClickListener {
            override fun onItemClick(id: Int) {
                // Each option maps to a sort type from 0 to 5 with a fixed ascending flag, then
                // reloads the list.
                if (id == R.id.ly_a_descending) {
                    setSortType(0)
                    setSortOrderAscending(true)
                    refreshData()
                } else if (id == R.id.ly_a_descending_label) {
                    setSortType(1)
                    setSortOrderAscending(false)
                    refreshData()
                } else if (id == R.id.ly_date) {
                    setSortType(2)
                    setSortOrderAscending(true)
                    refreshData()
                } else if (id == R.id.ly_date_label) {
                    setSortType(3)
                    setSortOrderAscending(false)
                    refreshData()
                } else if (id == R.id.ly_size) {
                    setSortType(4)
                    setSortOrderAscending(false)
                    refreshData()
                } else if (id == R.id.ly_size_label) {
                    setSortType(5)
                    setSortOrderAscending(true)
                    refreshData()
                }
            }

        }

    }

    inner class FolderMenuListener(
        private val adapter: BaseQuickAdapter<*, *>,
        private val position: Int
    ) : FoldInfoDialog.OnMenuClickListener {
        /**
         * Action 0 renames the folder and action 2 asks for delete confirmation; other values do
         * nothing.
         */
        override fun onMenuClick(antion: Int) {
            if (antion == 0) {
                renameFold(position, "renmae_fold")
            } else if (antion == 2) {
                // The confirm dialog is reused, so the callback, title and message are set again
                // each time for the current position.
                if (moreDialog == null) {
                    moreDialog = ConfirmDialog(
                        requireActivity(),
                        "温馨提示",
                        "确定删除该文件夹吗？", true
                    )
                }
                moreDialog!!.setCallback(DeleteConfirmCallback(this@DocumentFoldFragment, position, adapter))
                moreDialog!!.show()
                moreDialog!!.setMessage("确定删除该文件夹吗？")
                moreDialog!!.setTitle("温馨提示")
            }
        }
    }

    class DeleteConfirmCallback(
        private val outerInstance: DocumentFoldFragment,
        private val position: Int,
        private val adapter: BaseQuickAdapter<*, *>,
    ) : ConfirmDialog.Callback {
        override fun onConfirm() {
            // Deletion runs as the loading action, which dismisses the loading dialog first.
            outerInstance.requireActivity().let { AppUtils.showLoading(it, DocumentFoldFragment.FoldResultAction(
                outerInstance,
                position,
                adapter
            )
            ) }
        }

    }

    class FoldResultAction(
        private val outerInstance: DocumentFoldFragment,
        private val position: Int,
        private val adapter: BaseQuickAdapter<*, *>
    ) : () -> Unit {
        override fun invoke() {
            outerInstance.loadingDialog?.dismiss()
            outerInstance.clearSelection()
            if (outerInstance.mode == 0) {

                // In folder mode the folder at position is deleted and removed from allDatas only
                // when the DAO reports "complate_delete_fold"; in child mode the list is updated
                // in place before saving.
                outerInstance.noteDao.deleteFold(outerInstance.allDatas[position], "complate_delete_fold")
            } else if (outerInstance.mode == 1) {
                // Remove the entry from the opened folder and store its updated file list
                val gson = Gson()
                outerInstance.childDatas.removeAt(position)
                // The whole remaining childDatas list is serialized back as JSON into the opened
                // folder's fileJson, so the stored list must be rewritten after every removal.
                outerInstance.allDatas[outerInstance.childIndex].fileJson = gson.toJson(outerInstance.childDatas)
                outerInstance.noteDao.updateFold(
                    outerInstance.allDatas[outerInstance.childIndex], "complate_udapte_fold"
                )
            }
            // A new observer is added on each delete; each one captures the position it was
            // created with and reacts to either result string.
            outerInstance.noteDao.observeResult().observe(outerInstance, onFoldResult(outerInstance, position, adapter))
        }

        companion object {
            fun onFoldResult(
                outerInstance: DocumentFoldFragment,
                position: Int,
                adapter: BaseQuickAdapter<*, *>
            ): Observer<in String> {
                return Observer {
                    // Only the two completion tags from deleteFold and updateFold are acted on;
                    // any other emitted string is ignored.
                    if (it != null && (it == "complate_delete_fold" || it == "complate_udapte_fold")) {
                        if (outerInstance.progressDialog != null) {
                            outerInstance.progressDialog?.dismiss()
                        }
                        // In child mode the entry was already removed before the update, so only
                        // folder mode removes from allDatas here.
                        if (outerInstance.mode == 0) {
                            outerInstance.allDatas.removeAt(position)
                        }
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        }

    }

    class NameComparator<T> : Comparator<T> {
        override fun compare(o: T, o1: T): Int {
            // Items must be FileItem; any other type makes the cast fail at runtime.
            return compareValues((o as FileItem).name, (o1 as FileItem).name)
        }
    }

    class TimeComparator<T> : Comparator<T> {
        override fun compare(o: T, o1: T): Int {
            return compareValues((o as FileItem).time, (o1 as FileItem).time)
        }
    }

    class PathComparator<T> : Comparator<T> {
        override fun compare(o: T, o1: T): Int {
            // Paths are compared by their derived sort key rather than as raw strings.
            return compareValues(
                AppUtils.getSortKey((o as FileItem).path),
                AppUtils.getSortKey((o1 as FileItem).path)
            )
        }
    }
}
