/*
 * An image view that always measures as a square whose side is the widest width spec size it has
 * ever received, so its size never shrinks.
 */
package com.dorsalin.sdk.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatImageView

import kotlin.math.max

internal class SquareImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    private var maxMeasuredWidth = 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val currentWidth = View.MeasureSpec.getSize(widthMeasureSpec)
        // The height spec is ignored: width specs of 300 then 200 both measure 300x300.
        val maxWidth = max(maxMeasuredWidth, currentWidth)
        maxMeasuredWidth = maxWidth
        setMeasuredDimension(maxWidth, maxWidth)
    }
}
