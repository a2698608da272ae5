/*
 * Shows a paged list of pets filtered by a gender value, with pull-to-refresh, load-more and a
 * one-time banner. Refresh, a gender switch and lazyLoad reset or keep the page and call
 * queryPetList; if no appkey is stored yet, fetchAccountKeys runs first and its callback calls the
 * query again. Every query started with aginLoad true also fetches the following page. The page,
 * gender, petList and loadJob fields are shared by all these paths, and each user action runs only
 * inside the AdHelper.showConfirm callback.
 */
package com.app.module.ui.pet

import android.content.Intent
import android.graphics.Typeface
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.recyclerview.widget.RecyclerView
import com.solvolia.nskks.okskd.absndj.BaseFragment
import com.bx.scan.kuaiwen.R
import com.fenbetra.cnxmsj.epskks.PetData
import com.ny.key.AccountCallBack
import com.ny.key.KeyInfro
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.net.client.ApiClient
import app.core.ConfigStore
import app.core.isNetworkAvailable
import app.core.StatusBarUtil
import app.core.ToastUtil
import app.ads.base.banner.AdHelper

class PetListFragment : BaseFragment(), OnRefreshListener, OnLoadMoreListener {
    /**
     * pageSize also sets the loaded total that turns load-more on or off.
     */
    private var pageSize = 10//每页数量
    /**
     * page is the next page to request. Refresh and a gender change reset it to 1; load-more and
     * the chained second query raise it.
     */
    private var page = 1//页码
    private var gender = 1//性别
    /**
     * The adapter is created in initData, and the query code uses it with !!, so a query that
     * completes before initData would throw.
     */
    private var adapter: PetListAdapter? = null
    private var petList: MutableList<PetData> = ArrayList()
    /**
     * Holds only the most recently launched query. The chained second-page query replaces it, so a
     * cancel stops only that latest one.
     */
    private var loadJob: Job? = null

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling and clearing here keeps a late response, or views cached from the destroyed
        // hierarchy, from being used with the next view.
        loadJob?.cancel()
        viewCache.clear()
    }

    override fun onResume() {
        super.onResume()
        // initData sets this flag, so the banner shows on the first resume after the view is set
        // up and not on later resumes.
        if (ConfigStore.getBoolean("ispet_na")){
            ConfigStore.put("ispet_na",false)
            AdHelper.showBanner(requireActivity(),findViewById<FrameLayout>(R.id.fy_pet_na), 0)
        }

    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        AdHelper.showConfirm(requireActivity()){
            // A load still running is cancelled, so its answer cannot mix into the new list.
            loadJob?.cancel()
            page=1//从第1页开始，重新加载
            queryPetList(true)
            // finishRefresh runs right after the query is launched, so the spinner stops before
            // the response arrives.
            refreshLayout.finishRefresh()
        }
    }

    //查询宠物列表
    private fun queryPetList(aginLoad:Boolean) {
        // A missing network only shows a toast; the request below still runs and any failure is
        // reported by the catch.
        if (!isNetworkAvailable()) {
            ToastUtil.show("当前网络错误，请检查网络")
        }
        // Without a stored appkey the list is not queried here; fetchAccountKeys stores the key
        // and calls queryPetList again from jishuInfro.
        var resBack = ConfigStore.getString("appkey")
        if (resBack.isNullOrEmpty()) {
            fetchAccountKeys()
        } else {
            // Running on Main lets the adapter and layout be updated directly after the network
            // call returns.
            loadJob= CoroutineScope(Dispatchers.Main).launch{
                try {
                    val resBack = ConfigStore.getString("appkey")
                    val api = ApiClient(2).createService()
                    val resp = api.petByClass(resBack, gender, page, pageSize)
                    // A non-zero status or a missing result changes nothing and shows no message.
                    if (resp.status==0&&resp.result!=null){
                        val r=resp.result!!

                        // Checks the page reported by the server. For example, refresh requests
                        // page 1 with aginLoad true, so the list is replaced rather than appended
                        // to.
                        if (r.page==1&&aginLoad){
                            petList.clear()
                            petList=r.list.toMutableList()
                            adapter!!.setNewData(petList)
                        }else{
                            petList.addAll(r.list)
                            //去重
                            petList=petList.distinctBy { it->it.name }.toMutableList()
                            adapter!!.setNewData(petList)
                        }
                        //刷新
                        val total=page*pageSize
                        // total is what the pages loaded so far hold; once it exceeds the
                        // server total, load-more is switched off, e.g. page 3 gives
                        // 30 > 25 and stops.
                        if (total>r.total){
                            //禁用上拉加载
                            findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
                        }else{
                            //启用上拉加载
                            findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
                        }
                        // Each call with aginLoad true fetches one more page: refresh loads pages
                        // 1 and 2, and load-more after page 2 loads pages 3 and 4. The chained
                        // call passes false, so the chain stops there.
                        if (aginLoad){//是否触发重跑
                            page+=1
                            queryPetList(false)
                        }
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    ToastUtil.show("当前网络错误，请检查网络")
                }
            }
        }
    }

    override fun lazyLoad() {
        queryPetList(true)
    }

    override fun initData() {
        // Arms the one-time banner that onResume shows.
        ConfigStore.put("ispet_na",true)
        StatusBarUtil.setTopBar(requireActivity(),findViewById<LinearLayout>(R.id.ly_top_title))
        adapter = PetListAdapter()
        view?.findViewById<RecyclerView>(R.id.rv_pet_list)?.adapter = adapter
        //启用下拉刷新，禁用上拉刷新
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(true)
        // Load-more stays off until a response shows that more items remain.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        //下拉刷新监听
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(this)

        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener(this)

        //radiogroup点击事件
        findViewById<RadioGroup>(R.id.rg_pet_type).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb_gg -> {
                    //选中后刷新数据，并将其字体设置为粗体
                    AdHelper.showConfirm(requireActivity()){
                        findViewById<RadioButton>(R.id.rb_gg).setTypeface(null, Typeface.BOLD)
                        findViewById<RadioButton>(R.id.rb_mm).setTypeface(null, Typeface.NORMAL)
                        loadJob?.cancel()
                        page = 1
                        // Choosing rb_gg sets gender 0 and rb_mm sets gender 1, which is also the
                        // starting value. Either choice reloads from page 1.
                        gender = 0
                        queryPetList(true)
                    }

                }
                R.id.rb_mm -> {
                    //选中后刷新数据，并将其字体设置为粗体
                    AdHelper.showConfirm(requireActivity()){
                        findViewById<RadioButton>(R.id.rb_mm).setTypeface(null, Typeface.BOLD)
                        findViewById<RadioButton>(R.id.rb_gg).setTypeface(null, Typeface.NORMAL)

                        loadJob?.cancel()
                        page = 1
                        gender = 1
                        queryPetList(true)
                    }

                }
            }
        }
        adapter!!.setOnItemClickListener { adapter, view, position
            ->
            if (position < this@PetListFragment.adapter!!.data.size) {
                AdHelper.showConfirm(requireActivity()){
                    var p = PetDetailActivity::class.java
                    startActivity(Intent(requireActivity(), p).putExtra("petName", (this@PetListFragment.adapter!!.data[position] as PetData).name))
                }
            }

        }
    }

    /**
     * Only the jishuInfro callback continues the list load. The other callbacks just store their
     * values in ConfigStore under their own keys.
     */
    fun fetchAccountKeys() {
        KeyInfro.getAcccount("YOUR_APP_ID",false, "YOUR_ACCOUNT_SECRET", object : AccountCallBack() {
            override fun zijieInfro(ak: String?, sk: String?) {
                ConfigStore.put("ak", ak)
                ConfigStore.put("sk", sk)

            }

            override fun baiduInfro(ak: String?, sk: String?) {
                ConfigStore.put("baidu_ak", ak)
                ConfigStore.put("baidu_sk", sk)
            }

            override fun jishuInfro(key: String?) {
                // Storing appkey before calling queryPetList lets the repeated call take the
                // request branch.
                ConfigStore.put("appkey", key)
                println("返回的数据")
                //加载宠物列表
                queryPetList(true)
            }

            override fun callshowInfro(key: String?) {
                ConfigStore.put("callshow_ak", key)
            }


        })
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        AdHelper.showConfirm(requireActivity()){
            // page is raised before a query with aginLoad true, so one pull loads two new pages,
            // and finishLoadMore does not wait for them.
            page+=1
            queryPetList(true)
            refreshLayout.finishLoadMore()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_pet_list
    }

    private val viewCache = mutableMapOf<Int, View?>()
    /**
     * Caches each looked-up view by id, so the repeated refreshLayout lookups reuse one result.
     * getOrPut computes again when the stored value is null, so an id not found yet is retried on
     * the next call.
     */
    fun <T : View> findViewById(id: Int): T {
        return viewCache.getOrPut(id) {
            super.getView()?.findViewById(id)
        } as T
    }

}
