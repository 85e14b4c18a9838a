/*
 * Shows a bottom dialog with an on-screen keyboard that types into the given EditText in place of
 * the system input method. Everything is built in the constructor: the window is set up, views are
 * found, and two KeyAdapter grids are filled from KeyLayouts with this dialog as their
 * KeyListener. Only one grid is visible at a time, and the tab button switches between them. Key
 * taps return through onKeyPressed, which edits text at the cursor, while confirm and complete
 * just close the dialog.
 */
package iot.chinamobile.iotchannel.widget.safe

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import iot.chinamobile.iotchannel.R

open class SafeKeyboardDialog(context: Context, themeResId: Int, private val editText: EditText) : Dialog(context, themeResId), KeyListener {
    
    // UI组件引用
    private lateinit var recyclerView: RecyclerView
    private lateinit var symbolRecyclerView: RecyclerView
    private lateinit var confirmBtn: TextView
    private lateinit var completeBtn: TextView
    private lateinit var tvTab: TextView
    private lateinit var tvPoint: TextView
    
    // 键盘数据
    private val keys = arrayListOf<Keyboard>()
    private val symbolKeys = arrayListOf<Keyboard>()
    
    // 状态变量
    private var isLetterKeyboard = true
    
    init {
        // Kotlin runs property initializers and init blocks in declaration order, so keys,
        // symbolKeys and isLetterKeyboard are already set when setupWindow uses them; declaring
        // them below this block would leave them unset.
        setupWindow(context)
    }
    
    /**
     * 安全地关闭对话框
     */
    private fun dismissIfShowing() {
        // Calling dismiss only while showing means repeated confirm or complete taps do nothing
        // once the dialog is gone.
        if (isShowing) {
            dismiss()
        }
    }
    
    /**
     * 设置窗口属性和布局
     */
    private fun setupWindow(context: Context) {
        // requestWindowFeature must be called before the decor view is read below or
        // setContentView, or it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window!!.apply {
            // 窗口位于底部并铺满宽度，禁止截屏
            val params = attributes
            params.gravity = Gravity.BOTTOM
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            
            decorView.setPadding(0, 0, 0, 0)
            // attributes is assigned back so the window applies the changed gravity and size.
            attributes = params
            addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
        
        setContentView(R.layout.layout_safe_key)
        
        // 初始化视图
        recyclerView = findViewById(R.id.rv_default)
        symbolRecyclerView = findViewById(R.id.symbol)
        confirmBtn = findViewById(R.id.tv_confirm)
        completeBtn = findViewById(R.id.tv_complete)
        tvTab = findViewById(R.id.tv_tab)
        tvPoint = findViewById(R.id.tv_point)
        
        // 阻止系统键盘
        editText.showSoftInputOnFocus = false
        
        // 请求焦点，准备接收输入
        editText.requestFocus()
        
        // 填充键盘键
        populateKeys(context)
        
        // 设置按钮点击监听器
        bindClickListeners()
        
        // 初始化键盘显示模式
        updateKeyboardMode()
    }
    
    /**
     * 绑定按钮点击事件
     */
    private fun bindClickListeners() {
        confirmBtn.setOnClickListener { onConfirmClick(it) }
        completeBtn.setOnClickListener { onCompleteClick(it) }
        tvTab.setOnClickListener { onTabClick(it) }
        tvPoint.setOnClickListener { onPointClick(it) }
    }
    
    /**
     * Tab按钮点击处理，切换字母键盘与符号键盘
     */
    private fun onTabClick(view: View) {
        isLetterKeyboard = !isLetterKeyboard
        updateKeyboardMode()
    }
    
    /**
     * 填充键盘键数据
     */
    private fun populateKeys(context: Context) {
        // 填充主键盘数据
        keys.clear()
        keys.addAll(KeyLayouts.getKeyboardKeys())
        
        // Letter spans: spacers 20 and 30 take 1, capslock 31 and delete 39 take 3, the rest 2, so
        // each of the four rows sums to 20, e.g. row four is 3 + 7×2 + 3.
        val layoutManager = GridLayoutManager(context, 20)
        // The adapter gets this same keys list, so its caps toggle rewrites the letters held here.
        val adapter = KeyAdapter(context, keys, this@SafeKeyboardDialog)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return when (position) {
                    40 -> 5
                    31, 39 -> 3
                    20, 30 -> 1
                    else -> 2
                }
            }
        }
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        
        // 填充符号键盘数据
        val symbolLayoutManager = GridLayoutManager(context, 20)
        symbolLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return when (position) {
                    // Only the spacers at 20 and 30 are narrowed, making the third symbol row 1 +
                    // 9×2 + 1 = 20.
                    20 -> 1
                    30 -> 1
                    else -> 2
                }
            }
        }
        
        symbolRecyclerView.layoutManager = symbolLayoutManager
        symbolKeys.clear()
        symbolKeys.addAll(KeyLayouts.getSymbolKeys())
        val symbolAdapter = KeyAdapter(context, symbolKeys, this@SafeKeyboardDialog)
        symbolRecyclerView.adapter = symbolAdapter
    }
    
    /**
     * 更新键盘显示模式
     */
    private fun updateKeyboardMode() {
        if (isLetterKeyboard) {
            recyclerView.visibility = View.VISIBLE
            symbolRecyclerView.visibility = View.GONE
            // The tab label names the layout that a tap switches to.
            tvTab.text = "@/#"
        } else {
            recyclerView.visibility = View.GONE
            symbolRecyclerView.visibility = View.VISIBLE
            tvTab.text = "ABC"
        }
    }
    
    /**
     * 处理按键输入，插入到EditText
     */
    override fun onKeyPressed(key: String) {
        when (key) {
            "delete" -> {
                // 删除键处理 - 删除光标前一个字符
                val cursorPosition = editText.selectionStart
                // A cursor at 0, or -1 when there is no selection, skips the delete. Example: "ab"
                // with the cursor at 2 becomes "a".
                if (cursorPosition > 0) {
                    editText.text.delete(cursorPosition - 1, cursorPosition)
                }
            }
            else -> {
                // 普通字符输入 - 在光标位置插入字符
                val cursorPosition = editText.selectionStart
                // Only selectionStart is read, so a selected range is not replaced. Example: "ab"
                // with the cursor at 1 and key "x" gives "axb"; a cursor at 2 equals the length
                // and falls to append.
                if (cursorPosition >= 0 && cursorPosition < editText.text.length) {
                    editText.editableText.insert(cursorPosition, key)
                } else {
                    // 光标在末尾或位置无效时，直接追加到末尾
                    editText.append(key)
                }
            }
        }
    }
    
    /**
     * 确认按钮点击处理
     */
    private fun onConfirmClick(view: View) {
        dismissIfShowing()
    }
    
    /**
     * 完成按钮点击处理
     */
    private fun onCompleteClick(view: View) {
        dismissIfShowing()
    }
    
    /**
     * 点号按钮点击处理
     */
    private fun onPointClick(view: View) {
        // Going through onKeyPressed puts the dot at the cursor like any other key.
        onKeyPressed(".")
    }
}
