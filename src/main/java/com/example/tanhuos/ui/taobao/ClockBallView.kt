/*
 * Shows a draggable floating clock in its own window, which can be dragged and snaps to the left
 * or right screen edge when released. getInstance keeps one instance, and its constructor adds the
 * hidden window to the WindowManager. showFloatView and hideFloatView then toggle visibility and
 * the timer animation. On every frame, the timer's callback draws local time plus timeOffset,
 * formatted in GMT+8. setTimeType sets that offset, either to zero or from ServerTimeUtil's
 * callback. Touch handling keeps drag-start state across events in the listener's own fields. A
 * tap that barely moves shows a close button, which hides itself again after two seconds.
 */
package com.example.tanhuos.ui.taobao

import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.os.Handler
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import com.example.tanhuos.R
import com.example.tanhuos.ui.view.TimerTextView
import com.example.tanhuos.ui.view.clickWithTrigger
import com.example.tanhuos.utils.EventBusUtils
import com.example.tanhuos.utils.EventCode
import com.example.tanhuos.utils.ServerTimeUtil
import com.example.tanhuos.utils.ToolUtil

import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import kotlin.math.abs

class ClockBallView(private val context: Context) {
    private var view: View = LayoutInflater.from(context).inflate(R.layout.clock_float_ball, null)
    private var wm: WindowManager? = null
    var params: WindowManager.LayoutParams
    private var timeTextView: TextView
    private var timerTextView: TimerTextView
    /**
     * height and width are the screen size minus the window size, so width is the largest x that
     * keeps the whole ball on screen.
     */
    private var height: Int
    private var width: Int
    /**
     * Milliseconds added to the local clock on every frame; it stays 0 for "local".
     */
    private var timeOffset = 0L
    var isShow = false
    private var mType = "local"
    private var dateFormat = SimpleDateFormat("HH:mm:ss")
    /**
     * Wall-clock time of the previous frame, used to spot jumps in the device clock.
     */
    private var preTime = System.currentTimeMillis()
    private var closeView: View = view.findViewById(R.id.close_clock)
    /**
     * The no-argument Handler is bound to the constructing thread's Looper, so the hide runnable
     * runs on that thread.
     */
    private var hideCloseHandler: Handler? = Handler()
    private val rectView: View = view.findViewById(R.id.rect_view)
    var hideCloseRunnable: Runnable = object : Runnable {
        override fun run() {
            closeView.visibility = View.GONE
        }
    }
    init {
        dateFormat.timeZone = TimeZone.getTimeZone("GMT+8:00")
        wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        timeTextView = view.findViewById<View>(R.id.time_text_view) as TextView
        timerTextView = view.findViewById<View>(R.id.timer_text_view) as TimerTextView
        height = wm!!.defaultDisplay.height - ToolUtil.dip2px(context, 93.0)
        width = wm!!.defaultDisplay.width - ToolUtil.dip2px(context, 180.0)
        //设置悬浮球属
        params = WindowManager.LayoutParams()
        params.type = WindowManager.LayoutParams.TYPE_BASE_APPLICATION //设置window type
        // With these flags the window takes no key focus, and touches outside it go to the windows
        // behind.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL //设置悬浮窗的Touchable.
        params.format = PixelFormat.TRANSLUCENT //设置背景透明
        if (Build.VERSION.SDK_INT >= 26) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY //设置window type
        } else {
            params.type =
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT //设置window type
        }

        params.width = ToolUtil.dip2px(context, 180.0)
        params.height = ToolUtil.dip2px(context, 93.0)
        // Top-left gravity makes params.x and params.y plain offsets from the screen's top-left
        // corner.
        params.gravity = Gravity.LEFT.or(Gravity.TOP)
        val heightPixels = context.resources.displayMetrics.heightPixels
        params.y = heightPixels / 4
        params.x = width
        // The window is added hidden; only showFloatView makes it visible.
        view.visibility = View.GONE
       view.setOnTouchListener(object : View.OnTouchListener{
           var lastX=0f
           var lastY=0f
           var oldOffsetX = 0
           var oldOffsetY = 0
           var tag = 0
           // 悬浮球 所需成员变量
           override fun onTouch(v: View, event: MotionEvent): Boolean {
               val  action  = event.action
               val startX: Float = event.x
               val startY: Float = event.y
               // While tag is 0 the current position is the drag start; MOVE sets tag so the start
               // stays fixed until the gesture ends (a tap or a snap resets it).
               if(tag ==0){
                   oldOffsetX = params.x // 偏移量
                   oldOffsetY = params.y // 偏移量
               }
               if(action === MotionEvent.ACTION_DOWN){
                   lastX = startX
                   lastY = startY
                   rectView.visibility = View.GONE
               }else if(action === MotionEvent.ACTION_MOVE){
                   // event.x is relative to the view, which moves with the window. lastX is set
                   // only on DOWN. Dividing by 3 damps the motion: a finger 30px right of the down
                   // point moves the window 10px per event.
                   val dx: Int = (startX - lastX).toInt()
                   val dy: Int = (startY - lastY).toInt()
                   var x = dx /3
                   var y = dy/3
                   params.x += x
                   params.y += y
                   tag = 1
                   wm!!.updateViewLayout(view, params)
               }else if(action === MotionEvent.ACTION_UP){
                   rectView.visibility = View.VISIBLE
                   val endX = params.x
                   val endY = params.y
                   // A release within 20px of the drag start on both axes counts as a tap. For
                   // example, a drag from x=540 to x=530 shows the close button instead of
                   // snapping.
                   if (abs(oldOffsetX-endX) <=20 && abs(oldOffsetY - endY)<=20) {
                       closeView.visibility = View.VISIBLE
                       if (hideCloseHandler !=null){
                           // Cancelling the pending hide lets repeated taps restart the full
                           // two-second timer.
                           hideCloseHandler?.removeCallbacks(hideCloseRunnable)
                       }
                       hideCloseHandler?.postDelayed(hideCloseRunnable, (2 * 1000).toLong())
                       tag = 0
                   } else {
                       // The window snaps to whichever edge is nearer the midpoint width/2. When
                       // it docks left, rectView is shifted 170dp left.
                       if(params.x < width/2){
                           params.x = 0
                           rectView.translationX=(ToolUtil.dip2px(context,-170.0)+0f)
                       }else{
                           rectView.translationX=(0f)
                           params.x = width
                       }
                       wm!!.updateViewLayout(view, params)
                       tag = 0
                   }

               }
               return true
           }

       })

            timerTextView.setFrameListener {
                //达到50000毫米即说明时间值比较悬殊，需要更新一下
                var now = System.currentTimeMillis()
                // A gap of more than 50 seconds between frames means the device clock jumped, so
                // the offset is fetched again for the current type.
                if(abs(now-preTime)>50000){
                    setTimeType(mType)
                }
                preTime = now
                var time = now+timeOffset
                timeTextView.text = dateFormat.format(Date(time))+"."
                // Shows the tenths digit: 12345678 ms gives 678 / 100 = 6.
                timerTextView.text = (time%1000/100).toInt().toString()
            }

        closeView.clickWithTrigger {
            hideFloatView()

        }
        // If the WindowManager rejects the window, the failure is only logged. The view then stays
        // unattached, and show and hide just toggle its visibility.
        try {
            wm!!.addView(view, params)
        }catch (e:Exception){
            Log.i("fdsfd",e.message.toString())
        }
    }

    /**
     * All three server types set the offset the same way: the time passed to the callback minus
     * local time. The offset arrives asynchronously, so mType changes first. An unknown type keeps
     * the old offset but is still stored.
     */
    fun setTimeType(type:String){
        when(type){
            "beijing"->{
                ServerTimeUtil.getTime {
                    timeOffset = it - System.currentTimeMillis()
                }
            }
            "taobao"->{
                ServerTimeUtil.getTime {
                    timeOffset = it - System.currentTimeMillis()
                }
            }
            "jd"->{
                ServerTimeUtil.getTime {
                    timeOffset = it - System.currentTimeMillis()
                }
            }
            "local"->{
                timeOffset = 0
            }


        }
        mType = type
    }

    companion object {
        /**
         * Only the first context passed in is used; later calls return the existing instance.
         */
        var instance: ClockBallView? = null
        fun getInstance(context: Context): ClockBallView {
            if (instance == null) {
                instance = ClockBallView(context)
            }
            return instance!!
        }
    }



    /**
     * Acts only while the view is shown. It stops the timer animation and posts HIDE_CLOCK to the
     * event bus.
     */
    fun hideFloatView() {
        if (wm != null) {
            if (view.isShown) {
                view.visibility = View.GONE
                timerTextView.setStartAnimation(false)
                isShow = false
                EventBusUtils.post(EventCode.HIDE_CLOCK)
            }
        }
    }

    /**
     * Re-applies mType, so each show fetches a fresh server offset.
     */
    fun showFloatView() {
        if (wm != null) {
            if (!view.isShown) {
                view.visibility = View.VISIBLE
                timerTextView.setStartAnimation(true)
                setTimeType(mType)
                isShow = true
            }
        }
    }

    fun updateViewLayout(){
        if (wm != null){
            // Moves the window to a fixed pixel position, measured from the top-left corner.
            params.y = 720
            params.x = 480
            wm?.updateViewLayout(view,params)
        }
    }

}
