/*
 * Builds a printable and shareable report of one tracker's samples for a chosen time range.
 * onCreateView binds the presenter to a chart delegate, derives the PDF file name and path, and
 * shows the range selector once storage permission is held. The selector's callback pushes an
 * event through the delegate. The presenter replies with a view state: on success, csvPath is
 * stored and, after a 500 ms delay, createPdfDocument renders the preview views onto Letter pages.
 * The preview container and the toolbar with its print and share actions stay hidden until that
 * rendering has run.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.share

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.pdf.PdfDocument
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.print.PrintAttributes
import android.print.pdf.PrintedPdfDocument
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.evvinex.caredroid.ktx.toast
import com.evvinex.caredroid.ktx.longToast
import com.evvinex.caredroid.ktx.createShareDocumentIntent
import com.evvinex.caredroid.ktx.hide
import com.evvinex.caredroid.ktx.show
import com.evvinex.caredroid.ktx.showAllowingStateLoss

import butterknife.BindView

import com.evvinex.caredroid.Authorities
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.presenterProviderExt
import com.evvinex.caredroid.careapp.controller.NetworkController
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.Sample
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.MeasurementInfo
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TrackerChartViewDelegate
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TrackerViewerListViewState
import com.evvinex.caredroid.careapp.utils.DateUtils
import com.evvinex.caredroid.careapp.utils.PlatformUtils
import com.evvinex.caredroid.ktx.IO_POOL_DISPATCHER
import com.talmetec.amalia.core.ViewState

import java.io.File
import java.io.FileOutputStream

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.joda.time.LocalDate
import org.joda.time.Period

/**
 * Acts as a child module: actions that need navigation or activity starts go to the parent
 * fragment's ModuleCallback, and the selector dialog reports back through the Callback methods.
 */
class TrackingPrintFragment : BaseFragment(), ModuleCallback, TrackingPrintSelectorDialogFragment.Callback {

  private val presenter: TrackingPrintPresenter by presenterProviderExt { TrackingPrintPresenter() }

  /**
   * Lazy, so the cast runs on first use; it throws if the parent fragment is absent or is not a
   * ModuleCallback.
   */
  val moduleCallback: ModuleCallback by lazy { parentFragment as ModuleCallback }

  /**
   * Created in onCreateView; onTimeRangeSelected pushes events through it, so the selector must
   * not report before this is set.
   */
  private lateinit var delegate: TrackerChartViewDelegate

  @BindView(R.id.module_tracking_print_container) lateinit var printContainer: LinearLayout
  @BindView(R.id.module_tracking_print_scroll_view) lateinit var scrollView: ScrollView
  @BindView(R.id.module_tracking_print_first_text) lateinit var printFirstText: TextView
  @BindView(R.id.module_tracking_print_heading) lateinit var heading: TextView
  @BindView(R.id.module_tracking_print_graph) lateinit var graphContainer: FrameLayout
  @BindView(R.id.module_tracking_print_toolbar) lateinit var toolbar: Toolbar

  /**
   * Assigned only from the SamplesLoaded state; the share-CSV item reads it, and that item lives
   * in the toolbar, which is shown only after that state has been handled.
   */
  private lateinit var csvPath: String
  private lateinit var pdfPath: String
  private lateinit var pdfName: String
  private lateinit var trackerName: String
  private lateinit var belovedName: String
  var timeRangeText: String = "" // used for toast messages
  private var pdfCreated: Boolean = false // prevent calling createPdfDocument more than once.

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    val view = super.onCreateView(inflater, container, savedInstanceState)!!

    delegate = TrackerChartViewDelegate(viewLifecycleOwner, view)
    presenter.bind(delegate)
    presenter.propagateStatesTo { onViewState(it) }

    val trackerType = trackerType
    trackerName = getTrackerName(trackerType)
    val dateStamp = DateUtils.getDateStamp(LocalDate.now())

    // For a tracker type "weight", this gives "weight_" plus the date stamp, and the PDF lives in
    // the app cache directory under that name with ".pdf".
    val filename = trackerType + "_" + dateStamp
    val cachePath = requireContext().cacheDir.toString()
    pdfName = "$filename.pdf"
    pdfPath = "$cachePath/$pdfName"

    // Hidden until createPdfDocument has added the page views and drawn the pages.
    printContainer.hide()

    toolbar.hide()
    toolbar.inflateMenu(R.menu.toolbar_tracking_print_preview_menu)
    toolbar.setNavigationOnClickListener { exit() }
    // Returns true when the click is consumed. The print branch and the CSV-missing branch return
    // early. The two share branches assign intent and fall through, so the intent is handed to the
    // parent as a start-activity action.
    toolbar.setOnMenuItemClickListener { item: MenuItem ->
      val shareExtras = hashMapOf(
        "Tracking Type" to trackerType,
        "Type" to timeRangeText
      )

      val selectorTitle = getString(R.string.module_medication_share_dialog_title)
      // The time range text is lower-cased to fit inside the sentence.
      val subject = getString(R.string.module_tracking_print_subject, belovedName, trackerName, timeRangeText.toLowerCase())
      val body = getString(R.string.module_tracking_print_body)

      val intent: Intent

      when (item.itemId) {
        R.id.menu_tracking_print_print -> {
          Analytics.builder()
            .sharedItem()
            .item("Export tracking data")
            .sharedWith("Print")
            .trackerType(trackerType)
            .type(timeRangeText)
            .trackEvent()
          PlatformUtils.printDocument(activity!!, pdfName, pdfPath, "application/pdf")
          return@setOnMenuItemClickListener true
        }

        R.id.menu_tracking_print_share_csv -> {
          // The presenter supplies the CSV path, but the file may not exist, so a toast replaces
          // the share in that case.
          if (File(csvPath).exists()) {
            val uri: Uri = PlatformUtils.getShareUri(requireContext(), csvPath)!!
            val referringPackage = Authorities.createItemId()
            intent = createShareDocumentIntent("text/csv", uri, selectorTitle, subject, body, "Export tracking data", referringPackage.toString(), shareExtras)
          } else {
            toast(null, R.string.module_tracking_print_csv_not_available)
            return@setOnMenuItemClickListener true
          }
        }

        R.id.menu_tracking_print_share_pdf -> {
          val uri: Uri = PlatformUtils.getShareUri(requireContext(), pdfPath)!!
          val referringPackage = Authorities.createItemId()
          intent = createShareDocumentIntent("application/pdf", uri, selectorTitle, subject, body, "Export tracking data", referringPackage.toString(), shareExtras)
        }

        else -> {
          return@setOnMenuItemClickListener false
        }
      }

      moduleCallback.onModuleActionAsked(ModuleUri.performActionStartActivity(intent)
        .forPerson(uri)
        .build())
      return@setOnMenuItemClickListener true
    }

    // The selector is shown either here, directly, or from onPermissionAccepted; a denial in
    // either form exits the module instead.
    if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
      != PackageManager.PERMISSION_GRANTED) {
      // 8 is the storage permission request code
      requestPermissionsWithRationale(8, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    } else {
      showSelector()
    }

    return view
  }

  override fun onPermissionAccepted(requestCode: Int, permissions: Array<String>) {
    super.onPermissionAccepted(requestCode, permissions)
    showSelector()
  }

  override fun onPermissionDenied(requestCode: Int, permissions: Array<String>) {
    super.onPermissionDenied(requestCode, permissions)
    handlePermissionDenied()
  }

  override fun onPermissionPermanentlyDenied(requestCode: Int, permissions: Array<String>) {
    super.onPermissionPermanentlyDenied(requestCode, permissions)
    handlePermissionDenied()
  }

  /**
   * Shared by plain and permanent denial, so both paths toast and then close the module.
   */
  fun handlePermissionDenied() {
    toast(null, R.string.permission_denied)
    exit()
  }

  override fun onSegmentPeopleLoaded(person: Person) {
    super.onSegmentPeopleLoaded(person)
    belovedName = person.contact.bestFitName ?: "" // a person who gave no name has none
    // Fills the preview heading that createPdfDocument draws on the first page.
    heading.text = getString(R.string.module_tracking_print_heading, belovedName, trackerName)
  }

  /**
   * The progress dialog is hidden when SamplesLoaded arrives. A null period means the whole
   * history, which has its own event.
   */
  override fun onTimeRangeSelected(end: LocalDate, period: Period?, selectionText: String) {
    timeRangeText = selectionText

    showProgressDialog(false, R.string.fetching_data)
    if (period == null) { // All time selected
      delegate.pushEvent(TrackingPrintViewEvent.AllSelected)
    } else {
      delegate.pushEvent(TrackingPrintViewEvent.TimePeriodSelected(end, period))
    }
  }

  /**
   * Builds the report text as a header and then, for each sample, a month heading whenever the
   * long month-year stamp changes, followed by a date-time line with ", value unit" for each
   * measurement. Two samples from the same month therefore share one heading. The text is then
   * split by line count into page-sized TextViews, drawn to a PrintedPdfDocument and written to
   * pdfPath.
   */
  fun createPdfDocument(samples: List<Sample>) {
    if (pdfCreated) return
    pdfCreated = true

    // combine the samples into a single string with all the reading.
    val printForPrintPurpose = StringBuilder()
    printForPrintPurpose.run {
      val header = getString(R.string.module_tracking_print_preview_header, belovedName, trackerName, timeRangeText.toLowerCase(), DateUtils.formatMDY(LocalDate.now()))
      append(header)
    }

    var lastSampleStamp = ""
    for (sample in samples) {
      val time = DateUtils.getDateTimeFromTimestamp(sample.timestamp)

      val sampleStamp = time.toLocalDate().toString(DateUtils.LONG_MONTH_YEAR_FORMAT)

      if (lastSampleStamp != sampleStamp) {
        printForPrintPurpose.append("\n\n" + sampleStamp)
        lastSampleStamp = sampleStamp
      }
      printForPrintPurpose.append("\n\n" + time.toString(DateUtils.FULL_DATE_FORMAT_WITH_TIME_HH_MM_A))

      // show all tracking data in the order of the unit that it is tracking.
      val measurements = TrackingRegistry.getInstance()
        .getTracker(sample.type)!!
        .infoProvider
        .getMeasurementInfo(resources, sample)
      // The second sort key is the same for every measurement of one sample, so ordering is by
      // unit alone; Kotlin's compareBy puts null units first.
      for (info in measurements.sortedWith(compareBy<MeasurementInfo>({ it.unit }, { sample.type }))) {
        printForPrintPurpose.append(", ${info.value} ${info.unit ?: ""}")
      }
    }

    // Measuring with spec 0 (unspecified) gives the view's natural size; its height is then used
    // as the height of one text line.
    printFirstText.run {
      measure(0, 0)
    }

    printContainer.measure(0, 0)

    // Print margins are in thousandths of an inch, so this asks for at least one inch on every
    // side.
    val margins = PrintAttributes.Margins(1000, 1000, 1000, 1000)

    val attributes = PrintAttributes.Builder()
      .setMediaSize(PrintAttributes.MediaSize.NA_LETTER)
      .setMinMargins(margins)
      .build()
    val document = PrintedPdfDocument(requireContext(), attributes)

    // pageContentRect is in points (1/72 inch), so this converts it to screen pixels. For Letter
    // with one-inch margins, the content height is 648 pt; at an xdpi of 420, that gives 648 × 420
    // / 72 = 3780 px.
    val pageHeight =
      TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_PT,
        document.pageContentRect.height().toFloat(),
        resources.displayMetrics
      ).toInt()

    val pageWidth =
      TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_PT,
        document.pageContentRect.width().toFloat(),
        resources.displayMetrics
      ).toInt()

    val lineHeight = printFirstText.measuredHeight

    val allLines = printForPrintPurpose.toString().lines()
    val overflow = 5 * 2 // lines kept free on every page as a safety margin
    // Example: pageHeight 3780 and lineHeight 60 give 63 − 10 = 53 lines on each later page.
    val maxLinesPerPage = (pageHeight / lineHeight) - overflow

    // The first page also holds the heading and graph in printContainer. If that container
    // measures 600 px, the first page gets (3180 / 60) − 10 = 43 lines.
    val maxLinesFirstPage = ((pageHeight - printContainer.measuredHeight) / lineHeight) - overflow
    // Capped at the line count so subList stays in range for short reports.
    val toUse = minOf(maxLinesFirstPage, allLines.size)

    val firstPage = layoutInflater.inflate(R.layout.list_item_tracking_print_page, null) as TextView
    firstPage.text = allLines.subList(0, toUse).joinToString("\n")

    printContainer.addView(firstPage)

    printContainer.show()
    toolbar.show()

    // The whole scroll view is measured at the page width and laid out as one page, so page one
    // shows the heading, the graph area and the first chunk of text.
    scrollView.isDrawingCacheEnabled = true
    scrollView.measure(
      View.MeasureSpec.makeMeasureSpec(pageWidth, View.MeasureSpec.EXACTLY),
      View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    )

    scrollView.layout(0, 0, pageWidth, pageHeight)
    scrollView.buildDrawingCache(true)

    val newPageBuilder = PdfDocument.PageInfo.Builder(pageWidth, pageHeight, 0)
    val newPage = document.startPage(newPageBuilder.create())
    scrollView.draw(newPage.canvas)
    document.finishPage(newPage)

    var currPageBegin = toUse
    while (currPageBegin < allLines.size) {

      val currPageEnd = minOf(currPageBegin + maxLinesPerPage, allLines.size)

      // Each chunk is also added to printContainer, so the on-screen preview shows every page's
      // text below the first.
      val content = layoutInflater.inflate(R.layout.list_item_tracking_print_page, null) as TextView
      content.text = allLines.subList(currPageBegin, currPageEnd).joinToString("\n")
      printContainer.addView(content)

      content.layout(0, 0, pageWidth, pageHeight)

      val pageInfo = document.startPage(newPageBuilder.create())
      val canvas = pageInfo.canvas

      content.draw(canvas)
      document.finishPage(pageInfo)

      currPageBegin = currPageEnd
    }

    // The file is written off the main thread; the document is closed only after writeTo finishes,
    // since closing earlier would discard the pages.
    CoroutineScope(IO_POOL_DISPATCHER).launch {
      FileOutputStream(pdfPath).use { stream ->
        document.writeTo(stream)
      }
      document.close()
    }
  }

  override fun onCancelClicked() {
    exit()
  }

  /**
   * Reports a cancelled close for this person's "tracking_print" module to the parent, which is
   * expected to remove this fragment.
   */
  private fun exit() {
    ModuleUri.performActionEditCloseCancelled()
      .forPerson(uri)
      .on("tracking_print")
      .build()
      .let(moduleCallback::onModuleActionAsked)
  }

  /**
   * Throws if the tracker type is not registered in TrackingRegistry.
   */
  private fun getTrackerName(trackerType: String): String {
    return TrackingRegistry.getInstance().getTracker(trackerType)!!.let {
      getString(it.nameResId)
    }
  }

  /**
   * Unlisted states are ignored. The failure state comes from the tracker viewer's state class,
   * not from TrackingPrintViewState.
   */
  private fun onViewState(state: ViewState) {
    when (state) {
      is TrackingPrintViewState.SamplesLoaded -> {
        hideProgressDialog()
        csvPath = state.csvPath
        onSamplesRetrieved(state.samples)
      }
      is TrackingPrintViewState.NoSamplesFound -> {
        onSamplesNotFound()
      }
      is TrackerViewerListViewState.SamplesSyncFailed -> {
        onFetchFailed()
      }
    }
  }

  /**
   * The message depends on connectivity at the moment of failure: a generic error when online, or
   * a prompt to check the internet when offline.
   */
  private fun onFetchFailed() {
    NetworkController.getInstance().isOnline.also { isOnline ->
      toastAndExit(if (isOnline) getString(R.string.error_something_went_wrong)
        else getString(R.string.error_check_internet))
    }
  }

  private fun onSamplesNotFound() {
    toastAndExit(getString(R.string.module_tracking_print_no_samples, trackerName, timeRangeText.toLowerCase()))
  }

  private fun onSamplesRetrieved(samples: List<Sample>) {
    // After the delay, the PDF is built only if ensureView returns true.
    Handler().postDelayed({
      if (ensureView())
        createPdfDocument(samples)
    }, 500)
  }

  /**
   * Taken from the module URI's entity id; it throws if the URI carries none.
   */
  override val trackerType: String
    get() = ModuleUri.getEntityIdString(uri)!!

  private fun toastAndExit(text: String) {
    longToast(text)
    exit()
  }

  override fun getLayoutId() = R.layout.fragment_module_tracking_print

  /**
   * Returns true so the module URI components are loaded; uri, read by trackerType and exit, comes
   * from them.
   */
  override fun loadModuleUriComponents() = true

  override fun onModuleActionAsked(uri: Uri) {
    moduleCallback.onModuleActionAsked(uri)
  }

  /**
   * A fresh dialog is created on each call and shown under DIALOG_TAG in the child fragment
   * manager.
   */
  private fun showSelector() {
    val fragment: TrackingPrintSelectorDialogFragment = TrackingPrintSelectorDialogFragment()
    fragment.showAllowingStateLoss(childFragmentManager, DIALOG_TAG)
  }

  companion object {

    val TAG = TrackingPrintFragment::class.java.canonicalName!!

    val DIALOG_TAG = Authorities.createKeyConst(TAG, "selector")

    @JvmStatic
    fun newInstance(uri: Uri): TrackingPrintFragment {
      return setupInstance(TrackingPrintFragment(), uri)
    }
  }
}
