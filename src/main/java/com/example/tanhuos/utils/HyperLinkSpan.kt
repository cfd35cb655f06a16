/*
 * Click handler for a link inside spanned text. On click it takes the span's own text range as the
 * page title and opens WebViewActivity with that title and the link address. Both values come
 * through Ref holders that are read at click time.
 */
package com.example.tanhuos.utils

import android.content.Context
import android.content.Intent
import android.text.Spannable
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import com.example.tanhuos.WebViewActivity
import kotlin.jvm.internal.Ref
import java.util.Date

class HyperLinkSpan(
    private val text: Ref.ObjectRef<CharSequence>,
    private val uri: URLSpan,
    private val context: Context,
    private val url: Ref.ObjectRef<String>
) : ClickableSpan() {
    override fun onClick(widget: View) {
        // text.element must be a Spannable that holds this URLSpan, or the cast fails.
        val title = text.element!!.subSequence((text.element as Spannable).getSpanStart(uri),
            (text.element as Spannable).getSpanEnd(uri)).toString()
        Intent(context, WebViewActivity::class.java).let {
            it.putExtra("title", title)
            // The timestamp parameter makes each opened URL distinct; it joins a query the URL has.
            it.putExtra("url", "${url.element}${if (url.element.contains("?")) "&" else "?"}v=${Date().time}")
            context.startActivity(it)
        }
    }
}
