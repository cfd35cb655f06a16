/*
 * A view Animation that turns the view about its vertical centre line while moving it along the
 * camera's Z axis. The framework calls initialize first: it creates the Camera and fixes the
 * centre and depth from the view's size. applyTransformation then builds each frame's matrix from
 * the interpolated angle and depth.
 */
package com.example.tanhuos.ui.view

import android.graphics.Camera
import android.view.animation.Animation
import android.view.animation.Transformation

class Rotate3dAnimation : Animation {
    // Start and end rotation angles in degrees.
    private val mFromDegrees: Float
    private val mToDegrees: Float
    private var mCenterX: Float = 0f
    private var mCenterY: Float = 0f
    private var mDepthZ: Float = 0f
    private var mCamera: Camera? = null

    // is Reverse
    private var mReverse: Boolean = false

    /**
     * The centre and depth passed here are replaced in initialize, so only the angles and reverse
     * take effect.
     */
    constructor(
        fromDegrees: Float,
        toDegrees: Float,
        centerX: Float = 0f,
        centerY: Float = 0f,
        depthZ: Float = 0f,
        reverse: Boolean = false
    ) {
        this.mFromDegrees = fromDegrees
        this.mToDegrees = toDegrees
        this.mCenterX = centerX
        this.mCenterY = centerY
        this.mDepthZ = depthZ
        this.mReverse = reverse
    }

    /**
     * For a 200 by 100 view this sets the centre to (100, 50) and the depth to 100.
     */
    override fun initialize(width: Int, height: Int, parentWidth: Int, parentHeight: Int) {
        super.initialize(width, height, parentWidth, parentHeight)
        //实例化相机
        mCamera = Camera()
        //设置旋转中心 view 中心
        mCenterX = width / 2.0f
        mCenterY = height / 2.0f
        //设置旋转轴的Z轴
        mDepthZ = mCenterX
    }

    /**
     * For example, from 0 to 90 degrees at interpolatedTime 0.5 gives 45 degrees.
     */
    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        //角度根据动画的进度变化
        val degrees = mFromDegrees + (mToDegrees - mFromDegrees) * interpolatedTime
        val cx = mCenterX
        val cy = mCenterY
        val camera = mCamera
        //得到动画应用过程中的Matrix
        val matrix = t.matrix
        // The camera exists only after initialize has run.
        camera!!.save()
        // With reverse, the depth shrinks from mDepthZ to 0 over the run; without it, the depth
        // grows from 0 to mDepthZ.
        if (mReverse) {
            camera.translate(0.0f, 0.0f, mDepthZ * (1.0f - interpolatedTime))
        } else {
            camera.translate(0.0f, 0.0f, mDepthZ * interpolatedTime)
        }
        //旋转轴的Z轴向内侧移动mDepthZ
        //Y轴上旋转
        camera.rotateY(degrees)
        camera.getMatrix(matrix)
        camera.restore()
        //这里，如果我们直接设置matrix的值，那么就表示用这个matrix对要应用动画的view的matrix进行覆盖
        //所以这里用matrix来preTranslate，这样对要应用动画的view的matrix进行矩阵前乘的操作，也即是叠加
        //前乘，也就是对矩阵中的原始数据的前面乘上一个矩阵表达有叠加的意义。
        matrix.preTranslate(-cx, -cy)
        // Shifting the view's centre to the origin before the camera matrix, and back after it,
        // makes the rotation pivot on the centre instead of the top-left corner.
        matrix.postTranslate(cx, cy)
    }
}
