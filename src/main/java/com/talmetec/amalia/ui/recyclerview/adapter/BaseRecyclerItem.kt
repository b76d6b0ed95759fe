package com.talmetec.amalia.ui.recyclerview.adapter

import android.view.View

import com.talmetec.amalia.ui.recyclerview.diff.ChangePayload
import com.talmetec.amalia.ui.recyclerview.diff.DiffItem

/**
 * A [RecyclerItem] bound to view holders of type [VH]. Two items are equal when they are of the
 * same class and show equal [diffItem]s, which is what the list diff compares.
 * The view type defaults to one per item class.
 */
abstract class BaseRecyclerItem<VH : BaseRecyclerViewHolder>(override val diffItem: DiffItem) : RecyclerItem {

    abstract override val layoutRes: Int

    override val viewType: Int
        get() = javaClass.name.hashCode()

    abstract override fun createViewHolder(view: View): BaseRecyclerViewHolder

    /** Binds this item to [holder]; [payloads] hold what changed when only a part did. */
    abstract fun bind(holder: VH, payloads: MutableList<ChangePayload<DiffItem>>)

    @Suppress("UNCHECKED_CAST")
    final override fun bindViewHolder(holder: BaseRecyclerViewHolder, payloads: MutableList<ChangePayload<DiffItem>>) {
        bind(holder as VH, payloads)
    }

    override fun equals(other: Any?): Boolean =
        other != null && other.javaClass == javaClass && (other as BaseRecyclerItem<*>).diffItem == diffItem

    override fun hashCode(): Int = 31 * javaClass.hashCode() + diffItem.hashCode()
}
