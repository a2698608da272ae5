/*
 * Shows a dialog where the user picks a destination folder up to two levels deep and passes the
 * choice to an OnSaveCallback. Top-level folders come from the view model's photoList query and
 * are kept in topNode. Opening one decodes its childJson with Gson into oldnode (every child) and
 * childDatas (folders only). Opening a child folder decodes that folder's childJson into
 * selectedChildItems. currentLevel, lastIndex and childIndex record where the user is, and the
 * item click, back and save handlers both read and move them. Creating a folder either inserts a
 * row at level 0 or rewrites the parent's childJson at level 1, then waits for a tagged result on
 * saveResult or changeResult.
 */
package com.zenledex.cnjskee.folderpicker

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.app.filesync.CameraRepository
import com.app.filesync.CardScanViewModel
import com.braleria.module.ui.detail.SaveHostActivity
import com.bx.scan.kuaiwen.R
import com.folder.list.adapter.FolderAdapter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import app.core.ViewClickHelper
import app.data.local.db.Note as FolderItem
import app.core.core.core.call.InputDialog
import app.core.ToastUtil
import com.skdkks.cnxnjs.pakss.AppContextHolder
import org.koin.java.KoinJavaComponent

/**
 * mContext must be an Activity, because the create handler casts it to one for InputDialog.
 * Folders can only be loaded or created when it is a SaveHostActivity. type 2 changes the titles
 * to the move wording, and type 1 makes the save button only dismiss.
 */
internal class FolderPickerDialog(
    val mContext: Context,
    val viewModel: CardScanViewModel,
    val type: Int = 0
) : BaseDialogFragment() {

    /**
     * The system makes a shown dialog again through this constructor after a rotation or a process
     * restore. That copy has lost its caller's context, view model and callback, so it closes at
     * once (BaseDialogFragment.onCreate) and the user opens the picker again.
     */
    constructor() : this(AppContextHolder.getAppContext(), CardScanViewModel(KoinJavaComponent.get(CameraRepository::class.java)))

    /**
     * Implemented by the caller and set through callback. The first argument receives
     * topNode[lastIndex].id, not a list position.
     */
    interface OnSaveCallback {
        fun confirmSelection(
            position: Int,
            topNode: MutableList<FolderItem>,
            currentLevel: Int,
            lastIndex: Int,
            childIndex: Int,
            oldnode: MutableList<FolderItem>,
            mChildItems: MutableList<FolderItem>
        )
    }

    /**
     * Created in initViews before observeViewModel runs, so the later adapter!! uses find it set.
     */
    private var adapter: FolderAdapter? = null
    /**
     * Created lazily by showCreateDialog and reused for every create. Each result handler
     * dismisses it once its tagged result arrives.
     */
    private var folderDialog: CreateFolderDialog? = null
    /**
     * When it is null, the save button only dismisses the dialog.
     */
    var callback: OnSaveCallback? = null

    // 层级：0 顶层文件夹，1 文件夹内，2 子文件夹内
    private var currentLevel = 0
    /**
     * Index in topNode of the opened top folder. Going back does not reset it.
     */
    private var lastIndex = 0
    /**
     * Index in childDatas of the child folder chosen at level 1. Like lastIndex, it keeps its
     * value after going back.
     */
    private var childIndex = 0
    /**
     * The full last result of photoList, files included. It is only written, while topNode keeps
     * just its folders.
     */
    private var allItems: List<FolderItem>? = null
    /**
     * The folders of the last photoList result. It is reset before each reload because the
     * observer only appends to it.
     */
    private var topNode: MutableList<FolderItem> = mutableListOf()
    /**
     * Every decoded child of the opened top folder, files included. It is the list serialized back
     * into that folder's childJson when a subfolder is created.
     */
    private var oldnode: MutableList<FolderItem> = mutableListOf()
    private var childList: MutableList<FolderItem> = mutableListOf()
    /**
     * childDatas holds only the folder children of the opened top folder. It is also the source
     * of the list shown; oldnode, which keeps the files too, is written back to childJson.
     */
    private var childDatas: MutableList<FolderItem> = mutableListOf()

    /**
     * A fixed numeric layout id. The views looked up in initViews, such as iv_close, tv_save and
     * ry_save_index, must exist in that layout.
     */
    override fun getLayoutId(): Int {
        // 布局资源 id
        return 2131427403
    }

    /**
     * setStyle has to run here, before the dialog is built, for the no-title style and theme to
     * apply.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 对话框主题资源 id
        setStyle(STYLE_NO_TITLE, 2131755729)
    }

    /**
     * initViews calls requireView, which throws before the view exists, so setup waits for this
     * point.
     */
    override fun onViewReady(view: View, savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViews()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The adapter is built before observeViewModel because the photoList observer calls
     * adapter!!.setNewData. topNode and childDatas start empty so the first load cannot add to old
     * entries.
     */
    private fun initViews() {
        topNode = mutableListOf()
        childDatas = mutableListOf()

        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener { dismiss() }

        adapter = FolderAdapter(mContext)

        observeViewModel()

        // Inside the item click handler further down, a local val named type shadows this property
        // within the decoding blocks.
        if (type == 2) {
            requireView().findViewById<TextView>(R.id.tv_title).text = "移动至所有文档"
        }
        ViewClickHelper.onClick(requireView().findViewById<TextView>(R.id.tv_new_create),
            object : ViewClickHelper.OnEvent {
                override fun onEvent() {
                    // The cast throws ClassCastException when mContext is not an Activity.
                    val inputDialog =
                        InputDialog(mContext as Activity, "新建文件夹", "新建文件夹")
                    inputDialog.setCallback(object : InputDialog.Callback {
                        override fun onNameConfirmed(content: String) {
                            if (content.isEmpty()) {
                                ToastUtil.show("文件夹名称不能为空")
                            } else {
                                if (mContext is SaveHostActivity) {

                                    // At level 2 the create button is disabled, so only levels 0
                                    // and 1 are handled here.
                                    if (currentLevel == 0) {
                                        val newFolder = FolderItem()
                                        newFolder.isFolder = true
                                        newFolder.name = content
                                        newFolder.timestamp = System.currentTimeMillis()
                                        // The new folder's childJson is empty, so the parse check
                                        // in the item click handler skips it, and opening the
                                        // folder shows no children.
                                        newFolder.level=0
                                        newFolder.childJson = ""

                                        showCreateDialog()
                                        // The observer of an earlier create is dropped first, so
                                        // one result loads the list once.
                                        viewModel.saveResult.removeObservers(this@FolderPickerDialog)
                                        viewModel.saveInsert(newFolder,"dialog_insert")

                                        // The view model reports completion through saveResult.
                                        // The tag distinguishes this insert from other operations
                                        // that share the same LiveData.
                                        viewModel.saveResult.observe(this@FolderPickerDialog) { resultTag ->
                                            if(resultTag=="dialog_insert") {
                                                // The observer only appends to topNode, so the list
                                                // must be emptied before the reload. Otherwise every
                                                // existing folder would appear twice next to the new
                                                // one.
                                                topNode = mutableListOf()
                                                observeViewModel()
                                                requireView().findViewById<RecyclerView>(R.id.ry_save_index).visibility =View.VISIBLE
                                                requireView().findViewById<LinearLayout>(R.id.lt_empty).visibility=View.GONE
                                                folderDialog?.dismiss()
                                            }
                                        }
                                    } else if (currentLevel == 1) {
                                        // A subfolder is not inserted as its own row. It lives
                                        // only inside the parent's childJson, which updateFile
                                        // saves.
                                        val newFolder = FolderItem()
                                        newFolder.isFolder = true
                                        newFolder.name = content
                                        newFolder.timestamp = System.currentTimeMillis()
                                        newFolder.level=1
                                        // Added to both lists: childDatas feeds the visible list,
                                        // and oldnode is what gets serialized. For example, a
                                        // parent with two files and one folder goes from 3 to 4
                                        // entries in oldnode and from 1 to 2 in childDatas.
                                        childDatas.add(newFolder)
                                        oldnode.add(newFolder)

                                        val gson = Gson()

                                        // The parent folder's children are stored as JSON in its
                                        // childJson field. Here they are rebuilt from
                                        // oldnode, every child with the new folder, and then saved through
                                        // updateFile.
                                        topNode[lastIndex].childJson =
                                            gson.toJson(oldnode)

                                        showCreateDialog()
                                        // Earlier update observers are removed first, so one
                                        // result triggers a single refresh.
                                        viewModel.changeResult.removeObservers(this@FolderPickerDialog)
                                        viewModel.updateFile(topNode[lastIndex],"dialog_update")

                                        viewModel.changeResult.observe(this@FolderPickerDialog) { resultTag ->
                                            if(resultTag=="dialog_update") {
                                                requireView().findViewById<RecyclerView>(R.id.ry_save_index).visibility =View.VISIBLE
                                                requireView().findViewById<LinearLayout>(R.id.lt_empty).visibility=View.GONE
                                                // No reload happens here. The adapter was last given
                                                // childDatas, the same list the new folder was added
                                                // to, and is only told to redraw.
                                                adapter!!.notifyDataSetChanged()

                                                folderDialog?.dismiss()
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    })
                    inputDialog.show()
                }
            })

        ViewClickHelper.onClick(requireView().findViewById<TextView>(R.id.tv_save),
            object : ViewClickHelper.OnEvent {
                override fun onEvent() {

                    // Nothing is reported when type is 1 or no top folder was loaded. The dialog
                    // is dismissed either way.
                    if(type!=1) {
                        if (topNode.size >= 1) {
                            // The id always comes from topNode[lastIndex], whatever the level. The
                            // receiver needs currentLevel to know whether childIndex and
                            // selectedChildItems apply.
                            callback?.confirmSelection(
                                topNode[lastIndex].id,
                                topNode, currentLevel, lastIndex, childIndex,
                                oldnode, selectedChildItems
                            )
                        }
                    }

                    dismiss()
                }
            })

        ViewClickHelper.onClick(requireView().findViewById<TextView>(R.id.tv_back_level),
            object : ViewClickHelper.OnEvent {
                override fun onEvent() {
                    // The level 1 check runs before the level 2 check. A tap at level 2 therefore
                    // skips this block and lands on level 1. In the reverse order, one tap would
                    // drop from 2 straight to 0.
                    if (currentLevel == 1) {
                        requireView().findViewById<TextView>(R.id.tv_new_create).isEnabled=true
                        requireView().findViewById<TextView>(R.id.tv_title).text="文档保存至'所有文档'"
                        requireView().findViewById<TextView>(R.id.tv_title_tip).text=""
                        requireView().findViewById<TextView>(R.id.tv_title_tip).visibility =View.GONE
                        requireView().findViewById<TextView>(R.id.tv_back_level).visibility =View.GONE

                        if(topNode.size>0) {
                            requireView().findViewById<RecyclerView>(R.id.ry_save_index).visibility =View.VISIBLE
                            requireView().findViewById<LinearLayout>(R.id.lt_empty).visibility=View.GONE
                            // The list is not queried again. The topNode already loaded is shown
                            // once more.
                            adapter!!.setNewData(topNode)
                        }else{
                            requireView().findViewById<RecyclerView>(R.id.ry_save_index).visibility =View.GONE
                            requireView().findViewById<LinearLayout>(R.id.lt_empty).visibility=View.VISIBLE
                        }

                        currentLevel = 0
                    }

                    if(currentLevel == 2) {
                        requireView().findViewById<TextView>(R.id.tv_new_create).isEnabled=true
                        requireView().findViewById<TextView>(R.id.tv_title).text="文档保存至'"+topNode[lastIndex].name+"'"
                        requireView().findViewById<TextView>(R.id.tv_title_tip).text=topNode[lastIndex].name.toString()
                        requireView().findViewById<TextView>(R.id.tv_title_tip).visibility=View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tv_back_level).visibility =View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tv_child_title_tip).visibility =View.GONE

                        // childDatas still holds the folders of topNode[lastIndex], so level 1 is
                        // shown again without decoding childJson.
                        if(childDatas.size>0) {
                            requireView().findViewById<RecyclerView>(R.id.ry_save_index).visibility =View.VISIBLE
                            requireView().findViewById<LinearLayout>(R.id.lt_empty).visibility=View.GONE
                            adapter!!.setNewData(childDatas)
                        }else{
                            requireView().findViewById<RecyclerView>(R.id.ry_save_index).visibility =View.GONE
                            requireView().findViewById<LinearLayout>(R.id.lt_empty).visibility=View.VISIBLE
                        }
                        currentLevel = 1
                    }
                }
            })

        adapter!!.setOnItemClickListener { madapter, view, position ->

            if(topNode.size>0) {
                when (currentLevel) {
                    0 -> {

                        // For example, tapping the third top folder sets lastIndex to 2 and
                        // currentLevel to 1, and the list switches to that folder's subfolders.
                        lastIndex = position
                        currentLevel = 1
                        requireView().findViewById<TextView>(R.id.tv_new_create).isEnabled=true
                        requireView().findViewById<TextView>(R.id.tv_title).text="文档保存至'"+topNode[position].name+"'"
                        requireView().findViewById<TextView>(R.id.tv_title_tip).text=topNode[position].name.toString()
                        requireView().findViewById<TextView>(R.id.tv_back_level).visibility =View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tv_title_tip).visibility =View.VISIBLE
                        childDatas = mutableListOf()
                        // oldnode starts empty too, so a folder without children does not keep
                        // the children of the folder opened before.
                        oldnode = mutableListOf()
                        val jsons = topNode[position].childJson
                        if (!jsons.isNullOrEmpty()) {
                            // This local type is the Gson list type and shadows the dialog's type
                            // property within this block.
                            val type = object : TypeToken<List<FolderItem>>() {}.type
                            // With a List TypeToken, Gson builds an ArrayList. That makes the
                            // result mutable, so the level 1 create can still add to oldnode after
                            // the assignment below.
                            val datas=Gson().fromJson<MutableList<FolderItem>>(jsons, type)
                            for (i in datas) {
                                if(i.isFolder){
                                    childDatas.add(i)
                                }
                            }
                            // oldnode takes the whole decoded list, files included, while
                            // childDatas keeps only the folders.
                            oldnode=datas
                        }

                        if(childDatas.size>0) {
                            requireView().findViewById<RecyclerView>(R.id.ry_save_index).visibility =View.VISIBLE
                            requireView().findViewById<LinearLayout>(R.id.lt_empty).visibility=View.GONE
                        }else{
                            requireView().findViewById<RecyclerView>(R.id.ry_save_index).visibility =View.GONE
                            requireView().findViewById<LinearLayout>(R.id.lt_empty).visibility=View.VISIBLE
                        }
                        adapter!!.setNewData(childDatas)

                    }

                    1 -> {
                        // Level 2 is a final choice: the list is hidden and creating is disabled.
                        // For a top folder A and a child B, the title reads 保存至'A>B', or 移动至 when
                        // type is 2.
                        childIndex = position
                        currentLevel = 2
                        requireView().findViewById<TextView>(R.id.tv_new_create).isEnabled=false
                        requireView().findViewById<TextView>(R.id.tv_title).text="文档"+(if(type==2) "移动" else "保存")+"至'"+topNode[lastIndex].name+">"+childDatas[position].name+"'"
                        requireView().findViewById<TextView>(R.id.tv_title_tip).text=topNode[lastIndex].name.toString()
                        requireView().findViewById<TextView>(R.id.tv_child_title_tip).visibility =View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tv_child_title_tip).text=childDatas[position].name.toString()
                        requireView().findViewById<TextView>(R.id.tv_back_level).visibility =View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tv_title_tip).visibility =View.VISIBLE
                        requireView().findViewById<RecyclerView>(R.id.ry_save_index).visibility =View.GONE
                        requireView().findViewById<LinearLayout>(R.id.lt_empty).visibility=View.GONE

                        // This is rebuilt on each pick, so a child folder with an empty childJson
                        // passes an empty list to the callback rather than the previous pick's
                        // items.
                        selectedChildItems = mutableListOf()

                        val jsons = childDatas[position].childJson
                        if (!jsons.isNullOrEmpty()) {
                            val type = object : TypeToken<List<FolderItem>>() {}.type
                            val s = Gson().fromJson<MutableList<FolderItem>>(jsons, type)
                            for (i in s) {
                                selectedChildItems.add(i)
                            }
                        }
                    }

                    else -> {
                        // At level 2 a tap only disables creating and shows the empty view. No
                        // index changes.
                        requireView().findViewById<TextView>(R.id.tv_new_create).isEnabled=false
                        requireView().findViewById<RecyclerView>(R.id.ry_save_index).visibility =View.GONE
                        requireView().findViewById<LinearLayout>(R.id.lt_empty).visibility=View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * Holds the decoded children of the chosen level 1 folder and is passed to the callback as
     * mChildItems.
     */
    private var selectedChildItems: MutableList<FolderItem> = mutableListOf()
    private fun showCreateDialog(){
        if (folderDialog == null) {
            folderDialog = CreateFolderDialog(mContext)
        }
        // The same CreateFolderDialog instance is shown on every create, through the child
        // fragment manager.
        folderDialog!!.show(childFragmentManager)
    }
    private fun observeViewModel() {
        if(mContext is SaveHostActivity) {
            // A new LiveData replaces photoList before the query, so observers from earlier calls
            // stay attached to the old instance and this observer is added to the new one.
            viewModel.photoList = MutableLiveData<MutableList<FolderItem>>()
            viewModel.queryPhotoList()
            // Each emission appends to topNode and never clears it, so callers must reset topNode
            // first (as initViews and the create handler do) or folders are listed twice.
            viewModel.photoList.observe(this) { fileItems ->

                if (fileItems != null) {
                    allItems = fileItems
                    for (i in fileItems) {
                        if(i.isFolder) {
                            topNode.add(i)
                        }
                    }

                    // setNewData runs on every result, even an empty one. The adapter is attached
                    // to the RecyclerView only below, and only when a folder exists.
                    adapter!!.setNewData(topNode)

                    if(topNode.size>0) {
                        requireView().findViewById<RecyclerView>(R.id.ry_save_index).visibility =View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.lt_empty).visibility=View.GONE

                        // This is the only place the adapter is set on the RecyclerView. If the
                        // first result has no folders, the list has no adapter until a later
                        // reload finds one.
                        requireView().findViewById<RecyclerView>(R.id.ry_save_index).adapter = adapter
                    }

                }
            }
        }
    }
}
