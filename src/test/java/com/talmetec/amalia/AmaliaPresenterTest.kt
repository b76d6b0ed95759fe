package com.talmetec.amalia

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.talmetec.amalia.core.BasePresenter
import com.talmetec.amalia.core.ViewEvent
import com.talmetec.amalia.core.ViewState
import com.talmetec.amalia.ui.BaseViewDelegate
import com.talmetec.amalia.ui.recyclerview.AmaliaCommonEvent
import com.talmetec.amalia.ui.recyclerview.RecyclerViewDelegate
import com.talmetec.amalia.ui.recyclerview.RecyclerViewState
import com.talmetec.amalia.ui.recyclerview.adapter.BaseRecyclerItem
import com.talmetec.amalia.ui.recyclerview.adapter.BaseRecyclerViewHolder
import com.talmetec.amalia.ui.recyclerview.diff.ChangePayload
import com.talmetec.amalia.ui.recyclerview.diff.DiffItem

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The presenter framework as screens use it: a presenter kept by the host's view-model store,
 * bound to a view delegate; a recycler delegate drawing rows through the list diff.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AmaliaPresenterTest {

    data class Count(val value: Int) : ViewState

    object Increment : ViewEvent

    class CounterPresenter : BasePresenter() {
        var count = 0

        override fun loadInitialState() = pushState(Count(count))

        override fun onViewEvent(event: ViewEvent) {
            if (event is Increment) pushState(Count(++count))
        }
    }

    class CounterDelegate(activity: FragmentActivity) : BaseViewDelegate(activity, FrameLayout(activity)) {
        val rendered = mutableListOf<ViewState>()

        override fun renderViewState(viewState: ViewState) {
            rendered += viewState
        }
    }

    /** What the app's presenter providers do: one presenter per owner, made through the saved-state factory. */
    private fun counterPresenterOf(activity: FragmentActivity): CounterPresenter {
        val factory = object : AbstractSavedStateViewModelFactory(activity, null) {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T =
                CounterPresenter().apply { initializePresenter(activity.application, handle) } as T
        }
        return ViewModelProvider(activity, factory)[CounterPresenter::class.java]
    }

    @Test
    fun statesReachTheBoundDelegateFromAnyThread() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val presenter = counterPresenterOf(activity)
        val delegate = CounterDelegate(activity)

        presenter.bind(delegate)
        assertEquals(listOf(Count(0)), delegate.rendered)

        val worker = Thread { presenter.pushState(Count(7)) }
        worker.start()
        worker.join()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(Count(0), Count(7)), delegate.rendered)
    }

    @Test
    fun viewEventsReachThePresenter() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val presenter = counterPresenterOf(activity)
        val delegate = CounterDelegate(activity)
        presenter.bind(delegate)

        delegate.pushEvent(Increment)
        delegate.pushEvent(Increment)

        assertEquals(2, presenter.count)
        assertEquals(Count(2), delegate.rendered.last())
    }

    @Test
    fun stateSurvivesARecreatedActivity() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val presenter = counterPresenterOf(controller.get())
        val oldDelegate = CounterDelegate(controller.get())
        presenter.bind(oldDelegate)
        oldDelegate.pushEvent(Increment)

        controller.recreate()
        val newDelegate = CounterDelegate(controller.get())
        val samePresenter = counterPresenterOf(controller.get())
        samePresenter.bind(newDelegate)

        assertSame(presenter, samePresenter)
        assertEquals(listOf(Count(1)), newDelegate.rendered)
        newDelegate.pushEvent(Increment)
        assertEquals(listOf(Count(1), Count(2)), newDelegate.rendered)
        assertEquals(Count(1), oldDelegate.rendered.last())
    }

    data class Row(override val diffId: String, val text: String) : DiffItem

    class RowItem(val row: Row) : BaseRecyclerItem<RowItem.Holder>(row) {
        override val layoutRes: Int = android.R.layout.simple_list_item_1

        override fun createViewHolder(view: View): BaseRecyclerViewHolder = Holder(view)

        override fun bind(holder: Holder, payloads: MutableList<ChangePayload<DiffItem>>) {
            holder.text.text = row.text
            bindings += row.diffId
        }

        class Holder(view: View) : BaseRecyclerViewHolder(view) {
            val text: TextView = view.findViewById(android.R.id.text1)
        }

        companion object {
            val bindings = mutableListOf<String>()
        }
    }

    @Test
    fun recyclerListIsUpdatedThroughTheDiff() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val list = RecyclerView(activity).apply { id = View.generateViewId() }
        val root = FrameLayout(activity).apply { addView(list, FrameLayout.LayoutParams(-1, -1)) }
        activity.setContentView(root)
        val delegate = RecyclerViewDelegate(activity, root, list.id)
        val events = mutableListOf<ViewEvent>()
        delegate.propagateEventsTo { events += it }
        RowItem.bindings.clear()

        val a = RowItem(Row("a", "Aspirin"))
        delegate.renderViewState(RecyclerViewState.ListLoaded(listOf(a, RowItem(Row("b", "Bandage")))))
        awaitRows(delegate, listOf("Aspirin", "Bandage"))
        assertEquals(listOf("a", "b"), RowItem.bindings)
        val visible = events.filterIsInstance<AmaliaCommonEvent.NewVisibleItemsDetected>().single()
        assertEquals(setOf<DiffItem>(Row("a", "Aspirin"), Row("b", "Bandage")), visible.visibleItems)

        // "a" is equal to the row shown, so only "c" is drawn.
        delegate.renderViewState(RecyclerViewState.ListLoaded(listOf(RowItem(Row("a", "Aspirin")), RowItem(Row("c", "Cotton")))))
        awaitRows(delegate, listOf("Aspirin", "Cotton"))
        assertEquals(listOf("a", "b", "c"), RowItem.bindings)
    }

    private fun awaitRows(delegate: RecyclerViewDelegate, texts: List<String>) {
        val recyclerView = delegate.recyclerView
        fun shown() = (0 until recyclerView.childCount)
            .map { (recyclerView.getChildAt(it) as TextView).text.toString() }
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
            recyclerView.layout(0, 0, 480, 800)
            if (shown() == texts) return
            Thread.sleep(10)
        }
        assertTrue("rows shown: " + shown(), false)
    }
}
