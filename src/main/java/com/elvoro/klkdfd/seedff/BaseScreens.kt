/*
 * Base classes that fix the order of set-up calls. BaseActivity sets the layout, then makes the
 * view model, then runs every init hook, with views before listeners, observers and data.
 * BaseActivity2 fills that model hook, so viewModel is ready in any init hook. The fragment bases
 * inflate their layout and run their hooks from onViewCreated.
 */
package com.elvoro.klkdfd.seedff

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import common.permission.util.onPermissionsResult

/** Base screen: sets [getLayoutId] as content, then runs the init hooks a subclass overrides, views before data. */
abstract class BaseActivity : AppCompatActivity() {
    abstract fun getLayoutId(): Int
    open fun initView(savedInstanceState: Bundle?) {}
    /**
     * Both initView overloads run, and so do both initData overloads below, so a subclass may
     * override either or both.
     */
    open fun initView() {}
    open fun initViews() {}
    open fun initialize(savedInstanceState: Bundle?) {}
    open fun initListener() {}
    open fun observeViewModel() {}
    open fun initData() {}
    open fun initData(savedInstanceState: Bundle?) {}
    protected open fun onCreateViewModel() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        // Runs before the init hooks so that subclasses of BaseActivity2 can use viewModel inside
        // them.
        onCreateViewModel()
        initView(savedInstanceState)
        initView()
        initViews()
        initialize(savedInstanceState)
        initListener()
        observeViewModel()
        initData()
        initData(savedInstanceState)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the result on to onPermissionsResult, which receives only the request code and
        // the grant results.
        onPermissionsResult(requestCode, grantResults)
    }
}

/** Screen with a view model from [createViewModel], made before the init hooks run. */
abstract class BaseActivity2<VM : ViewModel> : BaseActivity() {
    private var vm: VM? = null
    /**
     * Renames the Java getter so it does not clash on the JVM with the getViewModel() function
     * below.
     */
    @get:JvmName("viewModelValue")
    val viewModel: VM get() = vm!!
    val presenter: VM get() = vm!!
    fun getViewModel(): VM = vm!!
    abstract fun createViewModel(): VM?
    override fun onCreateViewModel() {
        vm = createViewModel()
    }
}

abstract class BaseFragment<VM : ViewModel> : Fragment() {
    lateinit var mViewModel: VM
    abstract fun getLayoutId(): Int
    abstract fun createViewModel(): VM
    open fun initView() {}
    open fun observeViewModel() {}
    open fun onRetry() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // mViewModel is made here, so reading it before onViewCreated throws.
        mViewModel = createViewModel()
        initView()
        observeViewModel()
    }
}

abstract class BaseFragment2 : Fragment() {
    abstract val layoutId: Int
    open fun setupHomeViews() {}
    open fun initData() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(layoutId, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupHomeViews()
        initData()
    }
}
