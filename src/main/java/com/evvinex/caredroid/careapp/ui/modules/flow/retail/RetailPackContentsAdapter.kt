/*
 * Binds a product's marketing content entries to StaticListView rows, each showing an image loaded
 * through CareDroidPicasso plus a title and subtitle. A ViewHolder with the three view lookups is
 * cached on the row under R.id.list_item_holder, so rebinding a reused row skips findViewById.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.retail

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.evvinex.caredroid.CareDroidPicasso
import com.evvinex.caredroid.CareDroidTheme
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.model.Product
import com.evvinex.caredroid.careapp.ui.view.StaticListView

class RetailPackContentsAdapter(context: Context) : StaticListView.Adapter<Product.Pages.Marketing.Content>() {

    val layoutInflater: LayoutInflater = CareDroidTheme.from(context)

    override fun getView(context: Context, view: View?, group: ViewGroup?, data: Product.Pages.Marketing.Content): View {
        // Reuses the given row when there is one. Otherwise it inflates a new row without
        // attaching it, since the adapter returns it to the list.
        val v = view ?: layoutInflater.inflate(R.layout.list_item_retail_product_content, group, false)
        // Creates and stores a holder when the row's tag is null; otherwise it casts back the
        // holder stored under R.id.list_item_holder.
        val holder = (if (v.tag != null) v.getTag(R.id.list_item_holder) else ViewHolder(v).also { v.setTag(R.id.list_item_holder, it) }) as ViewHolder

        // Each bind issues a new image request into the holder's view, so a reused row loads the
        // current entry's image.
        CareDroidPicasso.with(context).load(data.imageUrl).into(holder.image)
        holder.title.text = data.title
        holder.subtitle.text = data.subtitle

        return v
    }

    class ViewHolder(view: View) {

        val image: ImageView = view.findViewById(R.id.list_item_retail_pack_content_image)
        val title: TextView = view.findViewById(R.id.list_item_retail_pack_content_title)
        val subtitle: TextView = view.findViewById(R.id.list_item_retail_pack_content_subtitle)

    }
}
