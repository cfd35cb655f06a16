package com.example.tanhuos.ui.social

import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.core.widget.addTextChangedListener
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.tanhuos.R
import com.example.tanhuos.api.HttpHelps
import com.example.tanhuos.base.BaseActivity
import com.example.tanhuos.ui.view.clickWithTrigger
import com.google.gson.JsonArray
import com.google.gson.JsonElement

/**
 * Picks a tag for a photo: this month's releases and the hot products (ProductListAdapter)
 * until a search (TagSearchEditorActionListener) lists the matching products and brands
 * (BrandListAdapter). The chosen one comes back with result code 1027: "id", "name", "type"
 * ("product" or "brand").
 */
class TagSearchActivity : BaseActivity() {

    lateinit var searchEdit: EditText
    lateinit var productListAdapter: ProductListAdapter
    private lateinit var brandListAdapter: BrandListAdapter
    private lateinit var brandListView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tag_search)
        searchEdit = findViewById(R.id.tag_search_edit)
        brandListView = findViewById(R.id.tag_brand_list)
        val productListView = findViewById<RecyclerView>(R.id.tag_product_list)

        productListAdapter = ProductListAdapter(this)
        productListView.layoutManager = LinearLayoutManager(this)
        productListView.adapter = productListAdapter
        brandListAdapter = BrandListAdapter(this)
        brandListView.layoutManager = LinearLayoutManager(this)
        brandListView.adapter = brandListAdapter

        searchEdit.setOnEditorActionListener(TagSearchEditorActionListener(this))
        // Clearing the text goes back to this month's releases and the hot products.
        searchEdit.addTextChangedListener { text ->
            if (text.isNullOrEmpty()) {
                productListAdapter.setSearchList(JsonArray(), "")
                brandListAdapter.setData(arrayListOf())
                brandListView.visibility = View.GONE
            }
        }
        findViewById<View>(R.id.tag_search_cancel).clickWithTrigger { finish() }
    }

    /**
     * The brands whose name holds [text] (any case), shown above the products; none hides the
     * list.
     */
    fun searchBrand(text: String) {
        val key = text.trim()
        if (key.isEmpty()) return
        HttpHelps.get().getJsonObject("/brand/list", hashMapOf("name" to key)).success {
            val brands = ArrayList<JsonElement>()
            it["data"].asJsonArray.forEach { brand ->
                if (brand.asJsonObject["name"].asString.contains(key, true)) brands.add(brand)
            }
            brandListAdapter.setData(brands)
            brandListView.visibility = if (brands.isEmpty()) View.GONE else View.VISIBLE
        }.setLifecycle(this)
    }
}
