/*
 * Shows stored notes as a list nested up to three folder levels, with search, sorting,
 * multi-select share, delete and rename, and folder create, rename and delete. Top-level records
 * come from the activity-scoped CardScanViewModel through photoList into allDatas. Opening a
 * folder parses its childJson into childDatas at level 1 or childTwoDatas at level 2, and
 * currentList() returns the list for the current level, which every handler reads and changes.
 * Nested edits are saved by serializing the child lists back into the root record's childJson and
 * passing that root to updateFile. Store results come back as string tags on saveResult and
 * changeResult, and observers match those tags to close the progress dialog and redraw.
 */
package com.app.main.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.solvolia.nskks.okskd.absndj.BaseListFragment
import com.bx.scan.kuaiwen.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.app.filesync.CardScanViewModel
import app.core.ConfigStore
import app.core.ToastUtil
import app.core.ViewClickHelper
import app.core.StatusBarUtil
import app.data.local.db.Note
import app.ads.base.banner.AdHelper
import app.common.util.view.CommonUtils
import app.core.core.core.call.InputDialog
import app.ui.export.dialog.TitleContentDialog
import app.core.ShareHelper
import java.io.File
import com.djskd.cnns.epdksk.DocumentListAdapter
import com.zenledex.cnjskee.folderpicker.CreateFolderDialog
import com.zenledex.cnjskee.folderpicker.FileMoreDialog
import com.zenledex.cnjskee.folderpicker.FoldInfoDialog
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import app.core.PermissionHelper
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.widget.dialog.common.RenameDialog
import com.widget.dialog.common.SortDialog
import org.koin.androidx.viewmodel.ext.android.getViewModel

import java.util.ArrayList

/**
 * A BaseListFragment that is also the pull-to-refresh listener of sry_content. Every view is
 * looked up through requireView() at the moment it is used, so these handlers must run only while
 * the view exists.
 */
class DocumentFoldFragment : BaseListFragment<CardScanViewModel>(), OnRefreshListener {

    /**
     * The list last returned by currentList(). It is the same object as allDatas, childDatas or
     * childTwoDatas, not a copy of one of them.
     */
    private var displayList: MutableList<Note> = ArrayList<Note>()

    override fun onRefresh(refreshLayout: RefreshLayout) {
        PermissionHelper.request(requireActivity(), {
            selectMode = true
            sortMode = 0
            // Only the top level is queried from the store, and onDataLoaded finishes its spinner
            // when the list arrives. At levels 1 and 2 the lists come from childJson already in
            // memory, so the spinner is finished right away.
            if (level == 0) {
                refreshData()
            } else {
                requireView().findViewById<SmartRefreshLayout>(R.id.sry_content).finishRefresh()
            }

            requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ly_search).visibility = View.GONE
        })
    }

    /**
     * The progress dialog is created once and reused. onFolderStored, the rename result observer
     * and the folder delete result observer dismiss it.
     */
    fun showFolderDialog() {
        if (folderDialog == null) {
            folderDialog = CreateFolderDialog(requireActivity())
        }
        folderDialog!!.show(childFragmentManager)
    }

    /**
     * Every resume goes back to the top level and reloads, so a folder that was open before
     * leaving, for example for a search, is closed.
     */
    override fun onResume() {
        super.onResume()
        resetState()
    }

    /**
     * Level, both child lists and both folder indices are cleared together. Afterwards
     * currentList() returns allDatas and no earlier folder position remains.
     */
    fun resetState() {
        selectMode = true
        childDatas = ArrayList<Note>()
        childTwoDatas = ArrayList<Note>()
        level = 0
        position = 0
        subfolderIndex = 0
        displayList = ArrayList<Note>()
        allDatas = ArrayList<Note>()
        requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.ly_search).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_back_level).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.iv_add_fold).visibility = View.VISIBLE

        // allDatas stays empty until photoList delivers the queried list to onDataLoaded.
        refreshData()
    }

    /**
     * sortMode comes from SortDialog. Even values from 0 to 4 sort ascending and then reverse
     * for descending, except 4, which is ascending by type. Values 1, 3 and 4 are ascending, and 5
     * is descending by type. Any other value leaves the order unchanged but still redraws.
     */
    fun updateSortedList() {
        // Sorts currentList() in place, so the order sticks in allDatas or in the opened child
        // list itself. Modes 0, 2 and 5 sort ascending by timestamp, name or type and then
        // reverse; modes 1, 3 and 4 stay ascending. For example, timestamps 5, 9, 7 under mode 0
        // become 5, 7, 9 and then 9, 7, 5.
        when (sortMode) {
            0 -> {
                currentList().sortWith(compareBy { it.timestamp })
                currentList().reverse()
            }

            1 -> {
                currentList().sortWith(compareBy { it.timestamp })
            }

            2 -> {
                currentList().sortWith(compareBy { it.name })
                currentList().reverse()

            }

            3 -> {
                currentList().sortWith(compareBy { it.name })
            }

            4 -> {
                currentList().sortWith(compareBy { it.type })
            }

            5 -> {
                currentList().sortWith(compareBy { it.type })
                currentList().reverse()
            }
        }
        // Redraws whatever list the adapter holds. onBackClick calls setNewData after this, so the
        // adapter then receives the new level's list.
        listAdapter.notifyDataSetChanged()
    }

    @SuppressLint("MissingInflatedId")
    override fun initView() {
        requireView().findViewById<SmartRefreshLayout>(R.id.sry_content).setEnableRefresh(
            true
        )
        requireView().findViewById<SmartRefreshLayout>(R.id.sry_content).setOnRefreshListener(this)

        ConfigStore.put("isFirstDocument", true)
        // All three top bars go through StatusBarUtil.setTopBar because they take turns at the
        // top: ly_top normally, ly_top_file while files are selected, and ly_search while
        // searching.
        StatusBarUtil.setTopBar(requireActivity(), requireView().findViewById<LinearLayout>(R.id.ly_top))
        StatusBarUtil.setTopBar(
            requireActivity(),
            requireView().findViewById<LinearLayout>(R.id.ly_top_file)
        )
        StatusBarUtil.setTopBar(requireActivity(), requireView().findViewById<LinearLayout>(R.id.ly_search))
        requireView().findViewById<TextView>(R.id.tv_cancel)
            .setOnClickListener(View.OnClickListener { v: View? -> this.onCancelSelectClick(v) })
        requireView().findViewById<TextView>(R.id.tv_all_selector)
            .setOnClickListener(View.OnClickListener { v: View? -> this.onSelectAllClick(v) })
        requireView().findViewById<TextView>(R.id.tv_back_level)
            .setOnClickListener(View.OnClickListener { v: View? -> this.onBackClick(v) })

        requireView().findViewById<ImageView>(R.id.iv_search)
            .setOnClickListener(View.OnClickListener { v: View? -> this.onSearchClick(v) })
        requireView().findViewById<TextView>(R.id.tv_cancle)
            .setOnClickListener(View.OnClickListener { v: View? -> this.onCancelClick(v) })
            requireView().findViewById<EditText>(R.id.et_search_content)
            .setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    // Only the keyboard's search action is handled. Returning false for any other
                    // action leaves it to the default handling.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        val content: String = v!!.getText().toString().trim()
                        if (!content.isEmpty()) {
                            // The trimmed keyword is sent to DocumentSearchActivity with request
                            // code 300, and the list is reset to the top level at once. A blank or
                            // whitespace-only entry shows a toast instead.
                            startActivityForResult(
                                Intent(
                                    requireActivity(),
                                    DocumentSearchActivity::class.java
                                ).putExtra(
                                    "keyword",
                                    v.getText().toString().trim()), 300
                            )
                            resetState()
                        } else {
                            ToastUtil.show("搜索内容不能为空")
                        }
                        return true
                    }
                    return false
                }
            })

        requireView().findViewById<TextView>(R.id.tv_share)
            .setOnClickListener(View.OnClickListener { v: View? -> this.onShareClick(v) })
        requireView().findViewById<TextView>(R.id.tv_delete)
            .setOnClickListener(View.OnClickListener { v: View? -> this.onDeleteClick(v) })
        requireView().findViewById<TextView>(R.id.tv_rename)
            .setOnClickListener(View.OnClickListener { v: View? -> this.onRenameClick(v) })
        requireView().findViewById<RecyclerView>(R.id.rv_document).adapter = listAdapter

        // The empty view is inflated without a parent and handed to the adapter, which shows it
        // whenever the current list is empty.
        val emptyView: View = LayoutInflater.from(requireActivity()).inflate(R.layout.duod_layout_empty, null)
        listAdapter.setEmptyView(emptyView)

        listAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                // position is the adapter row and indexes currentList(), the list the adapter was
                // last given. A new FolderMenuListener is set on each tap, so the folder menu
                // always acts on the row tapped now.
                if (view.id == R.id.iv_more && currentList().get(position).isFolder) {
                    if (foldInfoDialog == null) {
                        foldInfoDialog = FoldInfoDialog(requireActivity())
                    }
                    foldInfoDialog!!.setOnMenuClickListener(FolderMenuListener(adapter, position))
                    foldInfoDialog!!.show()
                    return
                }
                if (view.id == R.id.iv_more) {
                    if (moreDialog == null) {
                        // The dialog is built only once, from the name and path of whichever row
                        // first opened it.
                        moreDialog = FileMoreDialog(
                            requireActivity(),
                            currentList().get(position).name,
                            currentList().get(position).path
                        )
                    }
                    // The handler is replaced on each tap so that it uses the tapped row. A
                    // folder-rename choice goes through renameItem; any other choice only redraws
                    // the row.
                    moreDialog!!.setOnMoreClick { type: String ->
                        if (type == "renmae_fold") {
                            renameItem(position, type)
                        } else {
                            adapter.notifyItemChanged(position)
                        }
                    }
                    // showNow adds the dialog immediately. setInfo then fills in the tapped row's
                    // name and path, replacing the values the dialog was first built with.
                    moreDialog!!.showNow(childFragmentManager, "moreFoldDialog")
                    moreDialog!!.setInfo(
                        currentList().get(position).name,
                        currentList().get(position).path
                    )
                }
                // Counts only selected files, not folders, to choose the bars. Two or more hides
                // rename, because renameItem works on one row; zero restores the normal top bar.
                // For example, one file plus one folder selected gives a count of 1, so rename
                // stays visible and the action bar shows.
                if (view.id == R.id.iv_select) {
                    listAdapter.setSelected(position)
                    var count: Int = 0
                    for (i in currentList().indices) {
                        if (currentList().get(i).isSelected && !currentList().get(i).isFolder) {
                            count++
                        }
                    }
                    if (count >= 2) {
                        requireView().findViewById<TextView>(R.id.tv_rename).visibility = View.GONE
                    } else {
                        requireView().findViewById<TextView>(R.id.tv_rename).visibility =
                            View.VISIBLE
                    }

                    if (count == 0) {
                        requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.ly_search).visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.ly_search).visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.VISIBLE
                    }
                }
            }
        })


        listAdapter.setOnItemClickListener(
            OnItemClickListener { adapter, view, position ->
                this@DocumentFoldFragment.onItemClick(
                    adapter,
                    view,
                    position
                )
            })
        // The sort icon goes through ViewClickHelper.onClick. The chosen mode is stored in
        // sortMode and applied in place to the current level's list.
        ViewClickHelper.onClick(
            requireView().findViewById<ImageView>(R.id.iv_sort),
            object : ViewClickHelper.OnEvent {
                override fun onEvent() {
                    PermissionHelper.request(requireActivity(), {
                        if (sortDialog == null) {
                            sortDialog = SortDialog(requireActivity())
                        }
                        sortDialog!!.setOnSortSelected { type: Int ->
                            sortMode = type
                            updateSortedList()
                        }
                        sortDialog!!.show()
                    })
                }
            })
        requireView().findViewById<ImageView>(R.id.iv_add_fold)
            .setOnClickListener(View.OnClickListener { v: View? -> this.onAddFoldClick(v) })

    }

    /**
     * Restores the normal bars and turns off the adapter's select mode. ly_search is not changed
     * here.
     */
    private fun onCancelSelectClick(v: View?) {
        requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
        listAdapter.setSelectMode(false)
    }

    private fun onSelectAllClick(v: View?) {
        listAdapter.setSelectMode(true)
        // After select mode is turned on, the count of selected files decides whether rename is
        // hidden. With one file or none, the rename button keeps its current visibility.
        var count: Int = 0
        for (i in currentList().indices) {
            if (currentList().get(i).isSelected && !currentList().get(i).isFolder) {
                count++
            }
        }
        if (count > 1) {
            requireView().findViewById<TextView>(R.id.tv_rename).visibility = View.GONE
        }
    }

    /**
     * Moves up one level; at level 0 the level stays the same and only the bars are reset. The add
     * button is shown again because it is hidden only at level 2.
     */
    private fun onBackClick(v: View?) {
        if (level == 2) {
            level = 1
            requireView().findViewById<ImageView>(R.id.iv_add_fold).visibility = View.VISIBLE
        } else if (level == 1) {
            level = 0
            requireView().findViewById<ImageView>(R.id.iv_add_fold).visibility = View.VISIBLE
        }
        if (level == 0) {
            requireView().findViewById<TextView>(R.id.tv_back_level).visibility = View.GONE
        }
        if (requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility == View.VISIBLE) {
            requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
        }
        if (requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility == View.VISIBLE) {
            requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
        }
        if (requireView().findViewById<LinearLayout>(R.id.ly_search).visibility == View.VISIBLE) {
            requireView().findViewById<LinearLayout>(R.id.ly_search).visibility = View.GONE
        }
        if (requireView().findViewById<LinearLayout>(R.id.ly_top).visibility == View.GONE) {
            requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
        }
        // currentList() now returns the parent level's list, which is sorted again with the
        // current sortMode and given to the adapter.
        updateSortedList()
        listAdapter.setNewData(currentList())
    }

    private fun onSearchClick(v: View?) {
        PermissionHelper.request(requireActivity(), {
            requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ly_search).visibility = View.VISIBLE
        })
    }

    private fun onCancelClick(v: View?) {
        requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.ly_search).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
        // This call only points displayList at the current level's list; its result is not used.
        currentList()
        listAdapter.notifyDataSetChanged()
    }

    private fun onShareClick(v: View?) {
        PermissionHelper.request(requireActivity(), {
            // Only selected files are shared, sent as their path fields joined by newlines in one
            // plain-text message. With nothing selected, no chooser opens.
            val paths = currentList().filter { it.isSelected && !it.isFolder }.map { it.path }
            if (paths.isNotEmpty()) {
                startActivity(
                    Intent.createChooser(
                        Intent(Intent.ACTION_SEND)
                            .setType("text/plain")
                            .putExtra(Intent.EXTRA_TEXT, paths.joinToString("\n")),
                        null
                    )
                )
            }
        })
    }

    private fun onDeleteClick(v: View?) {
        PermissionHelper.request(requireActivity(), {
            // Selected folders are deleted along with files. Each item goes to deleteFile with the
            // same tag, and the rows are then removed from the current level's in-memory list.
            val selected = currentList().filter { it.isSelected }
            for (item in selected) {
                getViewModel().deleteFile(item, "deleta_fifle")
            }
            currentList().removeAll(selected)
            listAdapter.setSelectMode(false)
            requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
        })
    }

    private fun onRenameClick(v: View?) {
        PermissionHelper.request(requireActivity(), {
            // Renames the first selected file in list order. Folders are skipped, and if no file
            // is selected nothing opens.
            val index = currentList().indexOfFirst { it.isSelected && !it.isFolder }
            if (index >= 0) {
                renameItem(index, "renmae_fifle")
            }
        })
    }

    /**
     * Asks for the new folder's name; the folder is stored at the level shown (a record at the
     * top, else a child of the opened folder written back into its root record).
     */
    private fun onAddFoldClick(v: View?) {
        PermissionHelper.request(requireActivity(), {
            val inputDialog = InputDialog(requireActivity(), "新建文件夹", "新建文件夹")
            inputDialog.setOnConfirmListener { name ->
                if (name.isEmpty()) {
                    ToastUtil.show("文件夹名称不能为空")
                } else {
            // The progress dialog is shown before the store call and closed by onFolderStored when
            // the save or change result arrives.
            showFolderDialog()
                    val folder = Note()
                    folder.isFolder = true
                    folder.name = name
                    folder.timestamp = System.currentTimeMillis()
                    folder.level = level
                    // At level 0 the folder becomes its own record through saveInsert. Deeper down
                    // it is appended to childDatas, and the root record at position is saved with
                    // the new childJson. The add button is hidden at level 2, so this branch runs
                    // at level 1.
                    if (level == 0) {
                        getViewModel().saveInsert(folder, "fold_insert")
                    } else {
                        childDatas.add(folder)
                        allDatas.get(position).childJson = Gson().toJson(childDatas)
                        getViewModel().updateFile(allDatas.get(position), "fold_update")
                    }
                }
            }
            inputDialog.show()
        })
    }

    private fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        PermissionHelper.request(requireActivity(), {
            val item = currentList().get(position)
            // 文件夹的子列表以 json 形式保存在文件夹条目中
            if (item.isFolder && level < 2) {
                // Folders open only below level 2, so at most three levels can be browsed. A null
                // or empty childJson makes Gson return null, which is replaced by an empty list.
                val children: MutableList<Note>? = Gson().fromJson(
                    item.childJson,
                    object : TypeToken<MutableList<Note>>() {}.type
                )
                // position keeps the root folder's index in allDatas, and subfolderIndex keeps the
                // middle folder's index in childDatas; renaming and deleting use them to find the
                // records to rewrite. For example, tapping row 3 at level 0 sets position 3 and
                // level 1, and tapping row 1 next sets subfolderIndex 1 and level 2.
                if (level == 0) {
                    this.position = position
                    childDatas = children ?: ArrayList<Note>()
                } else {
                    subfolderIndex = position
                    childTwoDatas = children ?: ArrayList<Note>()
                }
                level++
                requireView().findViewById<TextView>(R.id.tv_back_level).visibility = View.VISIBLE
                if (level == 2) {
                    requireView().findViewById<ImageView>(R.id.iv_add_fold).visibility = View.GONE
                }
                listAdapter.setNewData(currentList())
            } else {
                // Files, and folders at level 2, are passed to ItemClickAction with their row
                // position.
                ItemClickAction(this, position).invoke()
            }
        })
    }

    override fun observeData() {
        getViewModel().photoList.observe(
            this,
            Observer { data: MutableList<Note>? ->
                this.onDataLoaded(
                    data
                )
            })
        // A folder made with "+" is stored: the progress closes and the level shown reloads.
        getViewModel().saveResult.observe(this, Observer { if (it == "fold_insert") onFolderStored() })
        // Folders added inside an opened folder report fold_update on changeResult, just as
        // top-level inserts report fold_insert on saveResult.
        getViewModel().changeResult.observe(this, Observer { if (it == "fold_update") onFolderStored() })
    }

    private fun onDataLoaded(list: MutableList<Note>?) {
        // A null list is ignored, so the refresh spinner keeps running until a real list arrives.
        if (list != null) {
            requireView().findViewById<SmartRefreshLayout>(R.id.sry_content).finishRefresh()
            // allDatas becomes the delivered list object, and the sort and reverse change that
            // same list in place to newest first. For example, timestamps 5, 9, 7 end up as 9, 7,
            // 5. sortMode is not applied here.
            allDatas = list
            list.sortWith(compareBy { it.timestamp })
            allDatas.reverse()
            displayList = allDatas
            listAdapter.setNewData(displayList)
            listAdapter.setSelectMode(false)
        }
    }

    /**
     * At level 0 the new record exists only in the store, so the list is queried again. At deeper
     * levels the in-memory child list has already changed and only needs a redraw.
     */
    private fun onFolderStored() {
        folderDialog?.dismiss()
        if (level == 0) refreshData() else listAdapter.notifyDataSetChanged()
    }

    override fun lazyLoad() {
        // 每次列表都重新加载
        refreshData()
    }

    /**
     * Created on first use and kept for the fragment's lifetime. Because it uses
     * requireActivity(), that first use must come after the fragment is attached.
     */
    val listAdapter: DocumentListAdapter by lazy {
        DocumentListAdapter(requireActivity())
    }

    fun refreshData() {
        // Any exception from getting the view model or starting the query is dropped, and the list
        // stays as it was. The result arrives later through photoList.
        try {
            getViewModel()?.let { viewModel ->
                viewModel.queryPhotoList()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * The view model is taken from the activity, so it and its LiveData are shared with the host
     * activity instead of being tied to this fragment.
     */
    override fun createViewModel(): CardScanViewModel {
        return requireActivity().getViewModel<CardScanViewModel>()
    }

    /**
     * A level outside 0 to 2 leaves displayList unchanged and returns it as it is.
     */
    fun currentList(): MutableList<Note> {
        if (level == 0) {
            displayList = allDatas
        } else if (level == 1) {
            displayList = childDatas
        } else if (level == 2) {
            displayList = childTwoDatas
        }
        return displayList
    }

    fun renameItem(position: Int, resultTag: String) {
        // The dialog is built once. The setTitle call after show puts this row's name into it each
        // time.
        if (renameDialog == null) {
            renameDialog =
                RenameDialog(requireActivity(), "重命名", content = currentList().get(position).name)
        }

        // The listener is replaced on every call, so only the latest row and tag are acted on.
        renameDialog!!.setOnConfirm(object : RenameDialog.OnConfirmListener {
            override fun onConfirm(content: String) {
                // rootIndex starts as the opened root folder's index. Only at level 0 is it
                // replaced by the renamed row itself.
                var rootIndex = this@DocumentFoldFragment.position
                if (resultTag == "renmae_fold") {
                    moreDialog?.dismiss()
                    showFolderDialog()
                } else if (resultTag == "renmae_fifle") {
                    // For a file rename, the progress dialog is shown only when the root index is
                    // 0. The bars and select mode are reset in either case.
                    if (rootIndex == 0) {
                        showFolderDialog()
                    }
                    requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.ly_search).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE

                    // 退出选中模式
                    listAdapter.setSelectMode(false)
                }
                // The edit is made in the in-memory child list, and then each parent's childJson
                // is serialized again from its child list. At level 2 the middle folder is written
                // first and then the root, so the root's JSON holds the updated middle folder. For
                // example, renaming at level 2 with position 3 and subfolderIndex 1 rewrites
                // childDatas[1].childJson and then allDatas[3].childJson.
                if (level == 0) {
                    rootIndex = position
                    currentList().get(position).name = content
                    currentList().get(position).timestamp = System.currentTimeMillis()
                } else if (level == 1) {
                    currentList().get(position).name = content
                    currentList().get(position).timestamp = System.currentTimeMillis()
                    // 同步更新上级文件夹中保存的子列表
                    val gson = Gson()
                    val parent = allDatas.get(this@DocumentFoldFragment.position)
                    parent.childJson = gson.toJson(childDatas)
                } else if (level == 2) {
                    currentList().get(position).name = content
                    currentList().get(position).timestamp = System.currentTimeMillis()
                    val gson = Gson()
                    val parent = childDatas.get(subfolderIndex)
                    parent.childJson = gson.toJson(childTwoDatas)
                    val root = allDatas.get(this@DocumentFoldFragment.position)
                    root.childJson = gson.toJson(childDatas)
                }
                // At levels 1 and 2, rootIndex still holds the root folder index, so the root
                // entry carrying the rewritten JSON is the one passed on. At level 0 it is the
                // renamed row itself. The second argument is the action tag ("renmae_fold" or
                // "renmae_fifle"), not the new name.
                getViewModel().updateFile(allDatas.get(rootIndex), resultTag)
                // Each confirm adds a new observer tied to the fragment's lifecycle. On either
                // rename tag it closes the progress dialog and redraws the renamed row.
                val data = getViewModel().changeResult
                data.observe(
                    this@DocumentFoldFragment,
                    Observer<String> { result ->
                        if (result != null && (result == "renmae_fifle" || result == "renmae_fold")) {
                            folderDialog?.dismiss()
                            currentList()
                            listAdapter.notifyItemChanged(position)
                        }
                    })
            }
        })
        renameDialog!!.show()
        renameDialog!!.setTitle("重命名", content = currentList().get(position).name)
    }

    override fun getLayoutId(): Int {
        return 2131427436
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    var level = 0 // 0:一级目录   1:二级目录   2:三级目录
    private var sortMode = 0 // 排序方式
    private var selectMode = false
    /**
     * Index in childDatas of the folder opened at level 1. It is read only while level is 2.
     */
    var subfolderIndex = 0
    private var renameDialog: RenameDialog? = null
    /**
     * Index in allDatas of the root folder opened from the top level. Any change below level 0
     * saves that record.
     */
    var position = 0
    private var folderDialog: CreateFolderDialog? = null
    private var moreDialog: FileMoreDialog? = null
    private var foldInfoDialog: FoldInfoDialog? = null
    /**
     * Top-level records as delivered by photoList. Root folders keep their children as JSON in
     * childJson.
     */
    var allDatas: MutableList<Note> = ArrayList<Note>()
    /**
     * Children of the opened root folder, parsed from its childJson. Saving serializes this list
     * back into allDatas[position].childJson.
     */
    var childDatas: MutableList<Note> = ArrayList<Note>()
    /**
     * Children of the opened middle folder. They are written back into
     * childDatas[subfolderIndex].childJson, which then goes into the root's JSON.
     */
    var childTwoDatas: MutableList<Note> = ArrayList<Note>()
    private var sortDialog: SortDialog? = null
    private var firstPage = true
    private var confirmDialog: TitleContentDialog? = null
    /** The observer of the last folder delete's result, dropped when the next delete starts. */
    private var foldResult: Observer<in String>? = null

    /**
     * Recomputed on every read as a new filtered list of the current level's selected rows,
     * folders included.
     */
    val selectedItems: List<Note>
        get() = currentList().filter { it.isSelected }

    /** ShowSortDialogAction's sort: the type picks the key (0-1 time, 2-3 name, 4-5 type). */
    fun setSortType(type: Int) {
        // Only sortMode changes here; nothing is redrawn until updateSortedList runs.
        sortMode = type
    }

    /** The direction within the key of setSortType, in updateSortedList's numbering. */
    fun setSortOrderAscending(ascending: Boolean) {
        // Integer division finds the even mode of the key, for example 3 / 2 * 2 = 2. For type
        // (key 4), ascending is the even mode; for time and name it is the odd mode, matching
        // updateSortedList. For example, sortMode 3 with ascending false gives 2 (name, reversed),
        // and sortMode 1 with ascending true gives 1.
        val key = sortMode / 2 * 2
        sortMode = if (ascending == (key == 4)) key else key + 1
    }
    fun getType(type: Int): String {
        // Type codes 1 to 10 each map to a label. Any other code, including 0, gets the default
        // label.
        when (type) {
            1 -> return "电子证件"
            2 -> return "文字提取"
            3 -> return "红酒识别"
            4 -> return "二维码扫描"
            5 -> return "格式转换"
            6 -> return "拍照翻译"
            7 -> return "车辆合格证识别"
            8 -> return "地标识别"
            9 -> return "车型识别"
            10 -> return "印章识别"
        }
        return "文档扫描"
    }

    inner class LoadSelectedFilesAction : (() -> Unit) {
        /**
         * Collects the image files of every selected file row, shares them, and then leaves select
         * mode with the normal bars.
         */
        override fun invoke() {
            val files = mutableListOf<File>()
            // selectedItems is filtered again from currentList() every time it is read inside this
            // loop.
            if (selectedItems != null && selectedItems.size > 0) {
                for (i in selectedItems.indices) {
                    // Only files carry a JSON list of image paths
                    if (!selectedItems[i].isFolder && !selectedItems[i].paths.isNullOrEmpty()) {
                        // Each file's paths holds a JSON array of path strings; every path
                        // becomes a File in the order stored.
                        val listType = object : TypeToken<List<String>>() {}.type
                        val list =
                            Gson().fromJson<List<String>>(selectedItems[i].paths, listType)
                        for (j in list.indices) {
                            files.add(File(list[j]))
                        }
                    }
                }
            }
            // ShareHelper.share is called even when no files were collected, for example when only
            // folders are selected.
            ShareHelper.share(requireActivity(), files)
            requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
            listAdapter.setSelectMode(false)
        }
    }

    inner class ShowSortDialogAction : (() -> Unit) {
        /**
         * Shows the shared sort dialog and sets selectMode to false. A choice is then stored
         * through setSortType and applied in place by updateSortedList.
         */
        override fun invoke() {
            if (sortDialog == null) {
                sortDialog = SortDialog(requireActivity())
            }
            sortDialog!!.setOnSortSelected { setSortType(it); updateSortedList() }
            sortDialog!!.show()
            selectMode = false
        }

        inner class SortOptionListener {
            /**
             * Each option sets a key and then a direction, giving updateSortedList modes as
             * follows: ly_a_descending 1, ly_a_descending_label 0, ly_date 3, ly_date_label 2,
             * ly_size 5, ly_size_label 4. refreshData then queries again, and onDataLoaded orders
             * the result newest first rather than by sortMode.
             */
            fun onItemClick(id: Int) {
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
         * Action 0 renames the folder at this row with the folder tag, and action 2 asks for
         * confirmation before deleting. Any other action does nothing.
         */
        override fun onMenuClick(action: Int) {
            if (action == 0) {
                renameItem(position, "renmae_fold")
            } else if (action == 2) {
                // The confirm dialog is built once. Its listener, tip and title are set again on
                // each use, the last two after show.
                if (confirmDialog == null) {
                    confirmDialog = TitleContentDialog(
                        requireActivity(),
                        "温馨提示",
                        "确定删除该文件夹吗？", true
                    )
                }
                confirmDialog!!.setConfirmClickListener(DeleteConfirmCallback(this@DocumentFoldFragment, position, adapter))
                confirmDialog!!.show()
                confirmDialog!!.setTip("确定删除该文件夹吗？")
                confirmDialog!!.setTitle("温馨提示")
            }
        }
    }

    class DeleteConfirmCallback(
        private val fragment: DocumentFoldFragment,
        private val position: Int,
        private val adapter: BaseQuickAdapter<*, *>,
    ) : TitleContentDialog.OnCancelListener {
        /**
         * The delete for this row is wrapped in a FoldResultAction and passed to
         * AdHelper.showConfirm with the current activity. The delete runs only when that action is
         * invoked.
         */
        override fun onClick() {
            fragment.requireActivity().let { AdHelper.showConfirm(it, DocumentFoldFragment.FoldResultAction(
                fragment,
                position,
                adapter
            )
            ) }
        }

    }

    class FoldResultAction(
        private val fragment: DocumentFoldFragment,
        private val position: Int,
        private val adapter: BaseQuickAdapter<*, *>
    ) : () -> Unit {
        /**
         * Closes the progress dialog, leaves select mode, sends the delete or update for the
         * current level, and then registers the result observer.
         */
        override fun invoke() {
            fragment.folderDialog?.dismiss()
            fragment.listAdapter.setSelectMode(false)
            // The previous delete's observer is dropped before this delete starts, so a result
            // removes only the row of its own delete.
            fragment.foldResult?.let { fragment.getViewModel().changeResult.removeObserver(it) }
            // At level 0 the root record itself is deleted. At level 1 the child is first removed
            // from childDatas, and the root record at fragment.position is saved with the shorter
            // childJson. At other levels no store call is made, though the observer is still
            // registered.
            if (fragment.level == 0) {

                fragment.getViewModel().deleteFile(fragment.allDatas[position], "complate_delete_fold")
            } else if (fragment.level == 1) {
                // Remove the entry from the opened folder and store its updated file list
                val gson = Gson()
                fragment.childDatas.removeAt(position)
                fragment.allDatas[fragment.position].childJson = gson.toJson(fragment.childDatas)
                fragment.getViewModel().updateFile(
                    fragment.allDatas[fragment.position], "complate_udapte_fold"
                )
            }
            // The observer is stored in foldResult so the next delete can remove it before
            // registering its own.
            fragment.foldResult = onFoldResult(fragment, position, adapter)
            fragment.getViewModel().changeResult.observe(fragment, fragment.foldResult!!)
        }

        companion object {
            fun onFoldResult(
                fragment: DocumentFoldFragment,
                position: Int,
                adapter: BaseQuickAdapter<*, *>
            ): Observer<in String> {
                return Observer {
                    if (it != null && (it == "complate_delete_fold" || it == "complate_udapte_fold")) {
                        if (fragment.folderDialog != null) {
                            fragment.folderDialog?.dismiss()
                        }
                        // Only at level 0 is the row removed here, after the store confirms; at
                        // level 1 it was already taken out of childDatas before the update. For
                        // example, deleting row 2 at level 0 removes allDatas[2] when
                        // complate_delete_fold arrives.
                        if (fragment.level == 0) {
                            fragment.allDatas.removeAt(position)
                        }
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        }

    }

    /**
     * Orders Notes by name. compareValues places null names before any non-null name.
     */
    class NameComparator<T> : Comparator<T> {
        override fun compare(o: T, o1: T): Int {
            // Items must be Note; any other type makes the cast fail at runtime.
            return compareValues((o as Note).name, (o1 as Note).name)
        }
    }

    /**
     * Orders Notes by timestamp in the same way, with compareValues.
     */
    class TimeComparator<T> : Comparator<T> {
        override fun compare(o: T, o1: T): Int {
            return compareValues((o as Note).timestamp, (o1 as Note).timestamp)
        }
    }

    /**
     * Compares each path after passing it through CommonUtils.toPinyin, so the order follows the
     * converted strings rather than the raw paths.
     */
    class PathComparator<T> : Comparator<T> {
        override fun compare(o: T, o1: T): Int {
            return compareValues(
                CommonUtils.toPinyin((o as Note).path),
                CommonUtils.toPinyin((o1 as Note).path)
            )
        }
    }
}
