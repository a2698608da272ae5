/*
 * Searches a tree of Note entries by name and lets the user open, share, rename or delete the
 * matches. Top-level notes come from vm.photoList, and a folder holds its children as a JSON array
 * in childJson; the search descends two such levels. Matches from every level go into items, which
 * backs the adapter, while the whole emission is kept in allItems. Rename and delete find a nested
 * entry by matching its timestamp inside its parent's childJson, rewrite that JSON, and hand the
 * top-level note to vm. They then react to the tag that comes back through changeResult, by
 * rerunning the search or refreshing the adapter.
 */
package com.app.main.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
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
import com.app.filesync.CardScanViewModel
import com.scanner.app.ui.base.BaseVmActivity
import com.braleria.module.ui.detail.PhotoDetailActivity
import com.braleria.module.ui.detail.PlainPhotoDetailActivity
import com.bx.scan.kuaiwen.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.djskd.cnns.epdksk.DocumentListAdapter
import com.zenledex.cnjskee.folderpicker.CreateFolderDialog
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.media.photo.model.Photo
import java.io.File
import java.lang.reflect.Type
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import app.core.ShareHelper
import app.data.local.db.Note
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import app.core.StatusBarUtil
import app.core.ConfigStore
import app.core.ToastUtil
import app.ui.export.dialog.TitleContentDialog
import com.widget.dialog.common.RenameDialog
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * Implementing OnRefreshListener lets initView register the activity itself as the pull-to-refresh
 * listener of sry_content.
 */
class DocumentSearchActivity: BaseVmActivity<CardScanViewModel>()
    , OnRefreshListener{
    /**
     * The current search word, taken from the launching intent and replaced by each non-empty
     * submitted search; search() uses it as its default, and while it is null a search does
     * nothing.
     */
    private var keyword: String?=null
    /**
     * Created on first access; initView attaches it to rv_document and gives it the empty view and
     * click listeners.
     */
    val listAdapter by lazy {  DocumentListAdapter(this)}
    /**
     * Built on the first delete and reused afterwards; its confirm listener is set again on every
     * delete.
     */
    var confirmDialog: TitleContentDialog? = null
    /**
     * The matches now shown; adapter callbacks pass positions that index this list, so it must
     * hold the same entries, in the same order, as the adapter's data.
     */
    var items = mutableListOf<Note>()
    /**
     * The full list from the last photoList emission; rename, delete and item clicks scan it to
     * find the folder that holds a nested match.
     */
    var allItems = mutableListOf<Note>()
    /**
     * Built once, with the name of the first item renamed; later calls reuse it and update its
     * text through setTitle.
     */
    var renameDialog: RenameDialog? = null

    override fun getLayoutId() = 2131427370
    /**
     * Created lazily by showFolderDialog; the changeResult observer set up in onDeleteClick
     * dismisses it.
     */
    var folderDialog: CreateFolderDialog? = null


    /**
     * Runs the stored keyword again when the screen returns, so changes made on a detail screen
     * show up; with no keyword nothing is queried.
     */
    override fun onResume() {
        super.onResume()

        search()
    }
    /**
     * All setup lives in initView, so this override is empty.
     */
    override fun initData() {
    }
    /**
     * Listeners are wired in initView instead, so this override is empty.
     */
    @SuppressLint("SuspiciousIndentation")
    override fun initListener() {
    }
    /**
     * Koin's getViewModel resolves the CardScanViewModel bound to this activity.
     */
    override fun createViewModel(): CardScanViewModel {
        return getViewModel<CardScanViewModel>()
    }
    /**
     * The search finishes asynchronously, but finishRefresh stops the spinner at once; the action
     * bars are also hidden, although the adapter's select state is left as it was.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        search()
        findViewById<SmartRefreshLayout>(R.id.sry_content).finishRefresh();
        findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE;
        findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE;
    }
    override fun initView(savedInstanceState: Bundle?) {
        // Both flags are stored as true every time this screen is built.
        ConfigStore.put("isFirst",true);
        ConfigStore.put("isFirst2",true);
        // Without a "keyword" extra the field stays null, and nothing is listed until the user
        // submits a word.
        if (intent!=null){
            keyword = intent.getStringExtra("keyword")
        }
        // Pull-to-refresh calls onRefresh, which repeats the current search.
        findViewById<SmartRefreshLayout>(R.id.sry_content).setEnableRefresh(true);
        findViewById<SmartRefreshLayout>(R.id.sry_content).setOnRefreshListener(this)
        StatusBarUtil.setTopBar(this,findViewById<LinearLayout>(R.id.ly_search))
        findViewById<ImageView>( R.id.iv_back).setOnClickListener { onBackClick(it) }
        findViewById<TextView>( R.id.tv_cancle).setOnClickListener { onCancelClick(it) }
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { onCancelSelectClick(it) }
        findViewById<TextView>(R.id.tv_all_selector).setOnClickListener { onSelectAllClick(it) }
        findViewById<EditText>( R.id.et_search_content).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(textView: TextView?, i: Int, keyEvent: KeyEvent?): Boolean { // 关键参数是这个i值
                // Only the keyboard's search action is handled; returning false for every other
                // action leaves it to the default handling.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    // 判断输入文字是否为空
                    if (textView!!.text.toString().trim().isNotEmpty()) {
                        // The word is kept, so a resume or a refresh searches it again.
                        keyword = textView.text.toString().trim()
                        // The trimmed text is passed in explicitly; it is the same value just
                        // stored in keyword.
                        search(textView.text.toString().trim())
                    } else {
                        // Blank input only shows a toast, and the previous keyword and results
                        // stay as they are.
                        ToastUtil.show("搜索内容不能为空")
                    }
                    // Returning true consumes the search action.
                    return true
                } else {
                    return false
                }
            }
        })
        findViewById<TextView>(R.id.tv_share).setOnClickListener { onShareClick(it) }
        findViewById<TextView>(R.id.tv_delete).setOnClickListener { onDeleteClick(it) }
        findViewById<TextView>(R.id.tv_rename).setOnClickListener { onRenameClick(it) }
        findViewById<RecyclerView>(R.id.rv_document).setAdapter(listAdapter)
        // Inflated without a parent; the adapter shows it while its data is empty, for example
        // when nothing matches.
        val emptyView = LayoutInflater.from(this).inflate(R.layout.duod_layout_empty, null)
        listAdapter.setEmptyView(emptyView)
        listAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
                when (view.id) {
                    // Only the select icon is handled among child clicks; taps elsewhere on a row
                    // reach onItemClick.
                    R.id.iv_select -> {
                        // The count below reads isSelected from items, so it depends on the
                        // adapter holding these same Note objects.
                        listAdapter.setSelected(i)
                        // Folders are not counted, so the bars react only to selected files.
                        var checkCount = 0;
                        for ( d in 0 until items.size) {
                            if (items[d].isSelected &&!items[d].isFolder){
                                checkCount++;
                            }
                        }
                        // Rename is offered only for a single file: 2 selected files hide it,
                        // while 1 (or 0) shows it.
                        if  (checkCount>=2){
                          findViewById<TextView>(R.id.tv_rename).visibility = View.GONE;
                        }else{
                            findViewById<TextView>(R.id.tv_rename).visibility = View.VISIBLE;
                        }
                        // A selection made only of folders counts 0, so the bottom and top bars
                        // stay hidden.
                        if (checkCount==0) {
                            findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE;
                            findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE;
                        } else {
                            findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.VISIBLE;
                            findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.VISIBLE;
                        }

                    }
                }
            }
        })
        // A plain tap on a row opens the entry's detail screen.
        listAdapter.setOnItemClickListener { adapter, view, position -> onItemClick(adapter, view, position) }
    }

    /**
     * 搜索关键词
     */
    private fun search(newKeyword: String? = keyword) {
        // The default argument reads keyword at call time; a null or empty word returns before any
        // query, leaving the list untouched.
        if (newKeyword.isNullOrEmpty()) return
        // The previous search's observer is dropped first, so only this search's word is matched.
        vm.photoList.removeObservers(this)
        vm.queryPhotoList()
        // The observer captures newKeyword, so every later emission is filtered by this word until
        // the next search replaces the observer.
        vm.photoList.observe(this, Observer { photos ->
            if (photos!=null) {
                // The emitted list is kept by reference, so later edits to its notes' childJson in
                // rename and delete change these same objects.
                allItems = photos;
                // A fresh list on each emission means matches from an earlier emission are not
                // carried over.
                items = arrayListOf();
                // With an empty emission the filter and finishRefresh are skipped, and the adapter
                // receives the empty items, which shows the empty view.
                if (allItems.size > 0) {
                    val gson = Gson()
                    val type : Type = object : TypeToken<List<Note>>() {}.getType()

                    // A top-level file that matches is added; any other entry (a folder, or a file
                    // that does not match) has its childJson searched. For example, with "tax", a
                    // file "tax.pdf", a child "tax form" in folder "Work" and a grandchild "tax 2"
                    // in a subfolder of "Work" are all listed.
                    for (k in 0 until allItems.size) {
                        // contains is a case-sensitive substring test, so "Tax" does not match the
                        // word "tax".
                        if (!allItems[k].isFolder && allItems[k].name.contains(newKeyword)) {
                            items.add(allItems[k]);
                        } else {
                            if (!allItems[k].childJson.isNullOrEmpty()) {
                                val childDatas: List<Note> = gson.fromJson<List<Note>>(allItems[k].childJson, type)
                                for (j in 0 until childDatas.size) {
                                    if (!childDatas[j].isFolder && childDatas[j].name.contains(newKeyword)) {
                                        items.add(childDatas[j]);
                                    } else {
                                        if (!childDatas[j].childJson.isNullOrEmpty()) {
                                            val childDatas2 =
                                                gson.fromJson<List<Note>>(
                                                    childDatas[j].childJson,
                                                    type
                                                )
                                            for (d in childDatas2.indices) {
                                                // At the third level only the name is tested, so a
                                                // matching folder is listed as well, and its own
                                                // childJson is not searched.
                                                if (childDatas2[d].name.contains(newKeyword)){
                                                    items.add(childDatas2[d]);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The spinner is stopped here only when the emission had entries.
                    findViewById<SmartRefreshLayout>(R.id.sry_content).finishRefresh();
                }
                // Giving the adapter items itself keeps click positions aligned with this list.
                listAdapter.setNewData(items);
                       }
        })
    }


    /**
     * The dialog is created once and reused, through supportFragmentManager, by every delete.
     */
    fun showFolderDialog() {
        if (folderDialog == null) {
            folderDialog =  CreateFolderDialog(this);
        }
        folderDialog!!.show(supportFragmentManager);
    }
    /**
     * Types 3 and 6 open PlainPhotoDetailActivity; all other types open PhotoDetailActivity with
     * the id of the entry's top-level note. Entries with no paths open nothing, but select mode
     * still ends below.
     */
    private fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (items[position].type != 3 && items[position].type != 6) {
            if (!items[position].paths.isNullOrEmpty()){
                val fileList: MutableList<String> = arrayListOf();
                // paths holds a JSON array of file paths, which is copied into a mutable list for
                // Photo.
                val datas:List<String> = Gson().fromJson(items[position].paths, object : TypeToken<List<String>>() {}.type)
                for (s in datas) {
                    fileList.add(s);
                }
                // id stays 0 if no parent folder holding the entry is found.
                var id:Int =0;
                // The entry's timestamp must be non-null here, because the !! throws on null.
                val photo: Photo = Photo(fileList, getType(items[position].type),items[position].name,items[position].path,items[position].level,items[position].timestamp!!);
                // Level 0 entries carry their own id; nested entries take the id of the top-level
                // folder that holds them.
                if (items[position].level==0){
                    id = items[position].id
                }else if(items[position].level==1){
                    val gson = Gson()
                    val type : Type = object : TypeToken<List<Note>>() {}.getType()
                    // Timestamps act as the key: a level-1 entry belongs to the folder whose
                    // children include one with the same timestamp. break leaves only the inner
                    // loop, so if two folders match, the later one supplies the id.
                    for (k in 0 until allItems.size) {
                        if (allItems[k].isFolder) {
                            if (!allItems[k].childJson.isNullOrEmpty()){
                                val childDatas: List<Note> = gson.fromJson<MutableList<Note>>(allItems[k].childJson, type)
                                if (childDatas.size>0){
                                    for (j in childDatas.indices.reversed()) {
                                        if (childDatas[j].timestamp==items[position].timestamp){
                                            id = allItems[k].id
                                            break;
                                        }
                                    }
                                }
                            }

                        }
                    }

                }else if (items[position].level ==2){
                    val gson = Gson()
                    val type : Type = object : TypeToken<List<Note>>() {}.getType()
                    for (k in 0 until allItems.size) {
                        if (allItems[k].isFolder) {
                            if (!allItems[k].childJson.isNullOrEmpty()) {
                                val childDatas: List<Note> = gson.fromJson<List<Note>>(allItems[k].childJson, type)
                                if (childDatas.size>0){
                                    for (i in childDatas.indices) {
                                        if (childDatas[i].isFolder) {
                                            if (!childDatas[i].childJson.isNullOrEmpty()) {
                                                val childDatas2: List<Note> = gson.fromJson<List<Note>>(childDatas[i].childJson, type)
                                                for (j in childDatas2.indices.reversed()) {
                                                    if (childDatas2[j].timestamp==items[position].timestamp){
                                                        id = allItems[k].id
                                                        break;
                                                    }
                                                }

                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }


                startActivity(
                    Intent(
                        this,
                        PhotoDetailActivity::class.java
                    ).putExtra("id", id).putExtra("photos",photo)
                );
            }
        } else {
            if (!items[position].paths.isNullOrEmpty()){
                val fileList: MutableList<String> = arrayListOf();
                val datas:List<String> = Gson().fromJson(items[position].paths, object : TypeToken<List<String>>() {}.type)
                for (s in datas) {
                    fileList.add(s);
                }
                startActivity(
                    Intent(
                        this,
                        PlainPhotoDetailActivity::class.java
                    ).putExtra("photos", Photo(fileList, getType(items[position].type),items[position].name,items[position].path,0,items[position].timestamp!!))
                );
            }
        }
        // After any tap, select mode ends and both action bars are hidden.
        listAdapter.setSelectMode(false);
        findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE;
        findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE;
    }

    /**
     * Turns the numeric type into the title stored in Photo; 0 and any value outside 1–10 fall
     * back to the first title.
     */
    private fun getType(itemType: Int): String {
        var title = "文档扫描";

        when(itemType) {
            0->    title = "文档扫描";
            1->    title = "电子证件";
            2->    title = "文字提取";
            3->  title = "红酒识别";

            4->   title = "二维码扫描";

            8->  title = "地标识别";
            5->   title = "格式转换";
            6->  title = "拍照翻译";
            7->   title = "车辆合格证识别";
            9->    title = "车型识别";
            10->    title = "印章识别";
            else->    title = "文档扫描";

        }
        return title;
    }
    /**
     * Each call installs a new confirm listener that captures i and resultTag, so only the last
     * call before confirming takes effect.
     */
    private fun showRenameDialog(i: Int,resultTag: String) {
        if (renameDialog == null) {
            renameDialog = RenameDialog(this, "重命名", content = items[i].name)
        }
        renameDialog!!.setOnConfirm(object : RenameDialog.OnConfirmListener {
            override fun onConfirm(content: String) {
                var note:Note? =null

                //重命茗整个文件夹或者文件
                if (resultTag=="renmae_search_fifle"){
                    findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE;
                    findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE;
                    listAdapter.setSelectMode(false)
                }
                // A top-level entry is renamed in place, its timestamp is set to now, and the note
                // itself is saved.
                if (items[i].level==0){
                    items[i].name =content;
                    items[i].timestamp = System.currentTimeMillis();
                    note = items[i];

                }else if (items[i].level == 1){
                    val gson = Gson()
                    val type : Type = object : TypeToken<List<Note>>() {}.getType()
                    for (k in 0 until allItems.size) {
                        if (allItems[k].isFolder ) {
                            if (!allItems[k].childJson.isNullOrEmpty()) {
                                var childDatas: MutableList<Note> =
                                    gson.fromJson<MutableList<Note>>(allItems[k].childJson, type)
                                if (childDatas.size > 0) {
                                    for (j in childDatas.indices.reversed()) {
                                        if (childDatas[j].timestamp == items[i].timestamp) {
                                            childDatas[j].name = content;
                                            childDatas[j].timestamp = System.currentTimeMillis();
                                            allItems[k].childJson = gson.toJson(childDatas);
                                            note = allItems[k];
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else if(items[i].level ==2){
                    val gson = Gson()
                    val type : Type = object : TypeToken<List<Note>>() {}.getType()
                    for (k in 0 until allItems.size) {
                        if (allItems[k].isFolder ) {
                            if (!allItems[k].childJson.isNullOrEmpty()) {
                                var childDatas =  gson.fromJson<MutableList<Note>>(allItems[k].childJson, type)
                                if (childDatas.size>0){
                                    for (m in childDatas.indices) {
                                        if (childDatas[m].isFolder) {
                                            if (!childDatas[m].childJson.isNullOrEmpty()) {
                                                val childDatas2 =
                                                    gson.fromJson<MutableList<Note>>(childDatas[m].childJson, type)
                                                for (j in childDatas2.indices.reversed()) {
                                                    if (childDatas2[j].timestamp == items[i].timestamp) {
                                                        childDatas2[j].name = content;
                                                        childDatas2[j].timestamp = System.currentTimeMillis()
                                                        childDatas[m].childJson = gson.toJson(childDatas2)
                                                        allItems[k].childJson = gson.toJson(childDatas);
                                                        note = allItems[k];
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // If no entry with a matching timestamp is found, note stays null and nothing is
                // saved.
                if (note!=null){
                    // The observers of earlier saves are dropped first.
                    vm.changeResult.removeObservers(this@DocumentSearchActivity)
                    vm.updateFile(note,resultTag)
                    // The listing is refreshed only once the view model echoes the rename tag
                    // through changeResult.
                    vm.changeResult.observe(this@DocumentSearchActivity, Observer {
                        if (it != null && (it == "renmae_search_fifle" || it == "renmae_search_fifle")) {
                            ConfigStore.put("isrefresh", true)
                            // search() reloads from vm, and with it the new name reaches items.
                            search()
                            listAdapter.notifyItemChanged(i);

                        }
                    })
                }
            }
        });
        // setTitle runs after show so that a reused dialog shows the name of the entry now being
        // renamed.
        renameDialog!!.show();
        renameDialog!!.setTitle("重命名", content = items[i].name)
    }

    /**
     * 返回
     */
    private fun onBackClick(view: View) {
        finish()
    }

    /**
     * 取消
     */
    private fun onCancelClick(view: View) {
      finish()
    }

    /**
     * 重命名
     */
    private fun onRenameClick(view: View) {
        // Each selected entry with paths opens the same dialog in turn; with several selected, the
        // last one's name and listener are the ones left in place.
        for (i in 0 until items.size) {
            if (items[i].isSelected && !items[i].paths.isNullOrEmpty()) {
                showRenameDialog(i,"renmae_search_fifle");
            }
        }
    }

    /**
     * 删除
     */
    private fun onDeleteClick(view: View) {
        // The dialog is built once; setTip and setTitle after show restore its text on every use.
        if (confirmDialog == null) {
            confirmDialog = TitleContentDialog(this, "温馨提示", "确定删除该文件吗？", true);
        }
        confirmDialog!!.setConfirmClickListener(object : TitleContentDialog.OnCancelListener {
            override fun onClick() {
                if (items.size > 0) {
                    showFolderDialog();
                // Walking backwards means removeAt(i) shifts only entries that were already
                // visited. For example, with 1 and 3 selected, removing 3 first leaves index 1
                // valid.
                for (i in items.indices.reversed()) {
                    if (items[i].isSelected) {
                        if (!items[i].paths.isNullOrEmpty()) {
                            if (i==items.size-1){
                                showFolderDialog();
                            }
                            // The observers of earlier saves are dropped before this one starts,
                            // so one stays.
                            vm.changeResult.removeObservers(this@DocumentSearchActivity)
                            // A top-level entry is deleted outright and dropped from items.
                            if (items[i].level==0) {
                                vm.deleteFile( items[i],"search_deleta_fifle")
                                items.removeAt(i)
                            }else
                                if (items[i].level==1){
                                val gson = Gson()
                                val type : Type = object : TypeToken<List<Note>>() {}.getType()
                                var needDelete =false;
                                for (k in 0 until allItems.size) {
                                    if (allItems[k].isFolder ) {
                                        if (!allItems[k].childJson.isNullOrEmpty()) {
                                            var childDatas: MutableList<Note> =
                                                gson.fromJson<MutableList<Note>>(allItems[k].childJson, type)
                                            if (childDatas.size > 0) {
                                                for (d in childDatas.indices.reversed()) {
                                                    Log.v("测试","childDatas : "+childDatas.size + "  d :"+d+"-----datas:"+items.size+"  i"+i)
                                                    if (childDatas[d].timestamp == items[i].timestamp) {
                                                        childDatas.removeAt(d)
                                                        allItems[k].childJson = gson.toJson(childDatas)
                                                        vm.updateFile( allItems[k],"search_udapte_fifle")
                                                        needDelete =true;
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                if (needDelete)
                                items.removeAt(i)
                                }else
                                if (items[i].level==2){
                                val gson = Gson()
                                val type : Type = object : TypeToken<List<Note>>() {}.getType()
                                var needDelete =false;
                                for (k in 0 until allItems.size) {
                                    if (allItems[k].isFolder ) {
                                        if (!allItems[k].childJson.isNullOrEmpty()) {
                                            var childDatas: MutableList<Note> =
                                                gson.fromJson<MutableList<Note>>(allItems[k].childJson, type)
                                            if (childDatas.size>0){
                                                for (m in childDatas.indices) {
                                                    if (childDatas[m].isFolder) {
                                                        if (!childDatas[m].childJson.isNullOrEmpty()) {
                                                            val childDatas2: MutableList<Note> = gson.fromJson<MutableList<Note>>(childDatas[m].childJson, type)
                                                            for (j in childDatas2.indices.reversed()) {
                                                                if (childDatas2[j].timestamp == items[i].timestamp) {
                                                                    childDatas2.removeAt(j)
                                                                    needDelete =true;
                                                                    childDatas[m].childJson = gson.toJson(childDatas2)
                                                                    allItems[k].childJson = gson.toJson(childDatas);
                                                                    vm.updateFile( allItems[k],"search_udapte_fifle")
                                                                    break;
                                                                }
                                                            }

                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                if (needDelete)
                                    items.removeAt(i)
                            }
                            // Any non-null result hides the bars and dismisses the folder dialog,
                            // but only the delete and update tags refresh the adapter.
                            vm.changeResult.observe(this@DocumentSearchActivity, Observer {
                                if (it != null ) {
                                    if (it == "search_deleta_fifle" || it=="search_udapte_fifle") {
                                        ConfigStore.put("isrefresh", true)
                                        // items was already edited in place, so a full notify
                                        // redraws the list without querying again.
                                        listAdapter.notifyDataSetChanged();
                                    }
                                    findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE;
                                    findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE;
                                    if (folderDialog!=null){
                                        folderDialog!!.dismiss();
                                    }
                                }
                            })

                        }
                    }

                }
                }
            }
        });
        confirmDialog!!.show();
        confirmDialog!!.setTip("确定删除该文件吗？");
        confirmDialog!!.setTitle("温馨提示");
    }

    /**
     * 全选
     */
    private fun onSelectAllClick(view: View) {
        // Select mode is turned on first; the count then hides rename once more than one file is
        // selected.
        listAdapter.setSelectMode(true);
        var checkCount = 0;
        for (i in 0 until items.size) {
            if (items[i].isSelected &&!items[i].isFolder){
                checkCount++;
            }
        }
        if  (checkCount>1){
            findViewById<TextView>(R.id.tv_rename).visibility = View.GONE;
        }
    }

    /**
     * 分享
     */
    private fun onShareClick(view: View) {// 分享
        // Collects every path of every selected entry; a selected entry without paths adds
        // nothing.
        val files = arrayListOf<java.io.File>()

        if (items.size >0) {
            for (i in 0 until items.size) {
                if (items[i].isSelected) {
                    if (!items[i].paths.isNullOrEmpty()) {
                        var datas:List<String> = Gson().fromJson(items[i].paths, object : TypeToken<List<String>>() {}.type)
                        // This loop's i hides the outer index only inside the loop.
                        for (i in datas.indices) {
                            files.add(File(datas[i]))
                         }
                    }

                }
            }
        }
        // The share runs even when files is empty, and select mode ends afterwards.
        ShareHelper.share(this, files);
        listAdapter.setSelectMode(false);
        findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE;
        findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE;
    }


    /**
     * 取消
     */
    private fun onCancelSelectClick(view: View) {
        // Leaves select mode and hides both bars without changing items or running the search
        // again.
        findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE;
        findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE;
        listAdapter.setSelectMode(false);
    }


}
