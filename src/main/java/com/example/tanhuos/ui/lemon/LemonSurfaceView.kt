/*
 * Runs a JBox2D world behind a SurfaceView, so lemon bitmaps fall under gravity and bounce inside
 * four static walls that frame the view. surfaceCreated starts a DrawThread on this view, and
 * surfaceDestroyed clears that thread's flag. onSizeChanged builds the world and rebuilds the
 * walls, and addLemon drops a LemonBody at a random x. The world, bodyList and lemonList are
 * shared between the UI thread and the draw thread, with access guarded by @Synchronized on the
 * view. addLemon needs the world, so it must come after the first size change.
 */
package com.example.tanhuos.ui.lemon

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import java.util.ConcurrentModificationException
import org.jbox2d.collision.shapes.PolygonShape
import org.jbox2d.common.Vec2
import org.jbox2d.dynamics.Body
import org.jbox2d.dynamics.BodyDef
import org.jbox2d.dynamics.BodyType
import org.jbox2d.dynamics.FixtureDef
import org.jbox2d.dynamics.World

class LemonSurfaceView : SurfaceView, SurfaceHolder.Callback {

    private var drawThread: DrawThread? = null

    private var world: World? = null
    /**
     * Holds only the wall bodies, so a resize can destroy them before new walls are built.
     */
    private val bodyList = ArrayList<Body>()
    private val lemonList = ArrayList<LemonBody>()
    private var startEnable=true

    /**
     * These are solver passes per world step. More passes give a more accurate simulation but cost
     * more per frame.
     */
    private val velocityIterations = 2
    private val positionIterations = 5
    private val dt = 1 / 60f //时间间隔

    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    init {
        // Registering the callback lets the surface lifecycle start and stop the drawing thread.
        holder.addCallback(this)
    }

    override fun surfaceCreated(holder: SurfaceHolder?) {
        // A new thread is made on every surface creation, and the previous one is only told to
        // stop through its flag.
        drawThread = DrawThread(this)
        drawThread!!.start()
    }

    override fun surfaceChanged(
        holder: SurfaceHolder?, format: Int,
        width: Int, height: Int
    ) {

    }

    override fun surfaceDestroyed(holder: SurfaceHolder?) {
        // The thread is not joined here, so a frame already in progress may still finish.
        drawThread?.setFlag(false)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
    }

    /**
     * Clears the surface to transparent, steps the world once, then draws every lemon. The
     * simulation advances one dt per drawn frame. It holds the view's lock, as addLemon and the
     * wall rebuild do on the UI thread, so the world never changes while it steps.
     */
    @Synchronized
    fun drawRun(canvas: Canvas?) {
        try {
            if (canvas != null) {
                val paint = Paint()
                paint.xfermode =
                    PorterDuffXfermode(PorterDuff.Mode.CLEAR)//让画布透明
                canvas.drawPaint(paint)
                world?.step(dt, velocityIterations, positionIterations)
                for ((index, lemon) in lemonList.withIndex()) {
                    lemon.drawSelf(canvas, index)
                }
            }
        } catch (e: ConcurrentModificationException) {
            Log.e("fdsad", e.toString())
        }

    }


    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Runs on every size change, so the walls always match the current view size.
        initWorld(w.toFloat(), h.toFloat())
    }

    @Synchronized
    private fun initWorld(width: Float, height: Float) {
        // The world is created once, with gravity of 10 along +y, which points down the screen.
        if (world == null) {
            world = World(Vec2(0f, 10f))
            world?.step(dt, velocityIterations, positionIterations)
        }
        for (b in bodyList) {
            world?.destroyBody(b)
        }
        bodyList.clear()
        val bd = BodyDef()
        bd.type = BodyType.STATIC
        val wWidth = pixelsToMeters(width)
        val wHeight = pixelsToMeters(height)
        // setAsBox takes half-extents, so 50 px here gives walls 100 px thick.
        val wSide = pixelsToMeters(50f)
        var shape = PolygonShape()
        shape.setAsBox(wWidth, wSide)
        var fd = FixtureDef()
        fd.shape = shape
        fd.density = 0.5f
        fd.friction = 0.3f
        fd.restitution = 0.5f
        // The top wall is centred at y=-wSide, so its lower edge lies at y=0. Its half-width of
        // wWidth spans -wWidth to wWidth, which covers the whole view width.
        bd.position.set(0f, -wSide)
        var b = world?.createBody(bd)
        b?.createFixture(fd)
        bodyList.add(b!!)

        // The bottom wall's upper edge lies at wHeight, the bottom of the view.
        bd.position.set(0f, wHeight + wSide)
        b = world?.createBody(bd)
        b?.createFixture(fd)
        bodyList.add(b!!)

        shape = PolygonShape()
        shape.setAsBox(wSide, wHeight)
        fd.shape = shape
        fd.density = 0.5f
        fd.friction = 0.3f
        fd.restitution = 0.5f
        // The left wall's right edge is at x=0. Centred at y=wHeight, it spans 0 to 2·wHeight
        // vertically.
        bd.position.set(-wSide, wHeight)
        b = world?.createBody(bd)
        b?.createFixture(fd)
        bodyList.add(b!!)

        // The right wall's left edge is at wWidth. Centred at y=0, it spans -wHeight to wHeight.
        bd.position.set(wWidth + wSide, 0f)
        b = world?.createBody(bd)
        b?.createFixture(fd)
        bodyList.add(b!!)
    }

    @Synchronized
    fun addLemon(bitmap: Bitmap) {
        val w = width
        // x is a pixel value in [0, width); for a view 1080 px wide it falls between 0 and 1080.
        val x = (Math.random() * w).toFloat()
        // world!! throws if no size change has happened yet.
        val lemon = LemonBody(world!!, bitmap, x, 0f,180f)
        lemonList.add(lemon)

    }

    private fun pixelsToMeters(pixels: Float): Float {
        // SCALE is pixels per meter, so dividing converts screen pixels to world units.
        return pixels / LemonBody.SCALE
    }

}
