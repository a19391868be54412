/*
 * Builds the content of a bottom sheet or alert dialog one piece at a time, then shows it. The
 * chainable builder methods inflate small row layouts and append them to `container`, which is
 * found in onFinishInflate, so the view must be fully inflated (for example through create) before
 * anything is added. Rows can also go into nested groups that are found again by view tag, and the
 * first call for a tag creates the group. show or showAlert then wraps the view in a dialog,
 * stores it in `dialog`, and links component callbacks to the Activity's Application. Detaching
 * from the window clears the views, unregisters the callbacks and nulls the shared fields.
 */
package com.code.app.sheetview

import app.codec.TaskRunnable
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.content.res.Resources
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.children
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R
import androidx.appcompat.app.AppCompatDialog as SheetDialog
import androidx.core.content.res.ResourcesCompat
import com.bumptech.glide.request.RequestOptions
import app.listeners.BottomSheetKeyListener
import app.listeners.SheetCheckedListener
import app.listeners.SheetComponentCallbacks
import app.listeners.SheetDialogClickHandler
import app.listeners.SheetDismissListener
import app.listeners.SheetKeyListener
import app.listeners.SheetShowListener
import app.listeners.ViewClickHandler
import app.listeners.applyTransparentBars
import app.listeners.dpToPx
import app.listeners.setWindowFlag
import java.util.Locale

/**
 * The (Context, AttributeSet) constructor lets this class be the root element of an XML layout; it
 * is normally obtained through create rather than constructed directly.
 */
class SheetView constructor(
    context: Context,
    attributeSet: AttributeSet
) : FrameLayout(context, attributeSet) {
    /**
     * Taken from the Activity in show or showAlert. It is kept so that onDetachedFromWindow can
     * unregister componentCallbacks from the same Application.
     */
    private var application: Application? = null
    /**
     * Holds the dialog that wraps this view. show assigns it only after the sheet is displayed,
     * and onDetachedFromWindow resets it to null.
     */
    @JvmField var dialog: SheetDialog? = null

    /**
     * Parent for every row the builder methods add. The builders reach it through safe calls, so
     * it must be found by onFinishInflate first; it is set back to null on detach.
     */
    var container: ViewGroup? = null
    private var actionContainer: ViewGroup? = null

    @JvmField var radioCheckedListener: ((RadioButton, String) -> Unit)? = null
    /**
     * dismissDialog calls this with the current dialog and dismissedByUser, then clears it. show
     * replaces it and showAlert clears it.
     */
    @JvmField var dismissListener: ((DialogInterface?, Boolean) -> Unit)? = null
    /**
     * Passed unchanged to dismissListener by dismissDialog.
     */
    @JvmField var dismissedByUser = false
    /**
     * Maps view ids to the views found for them. findCachedView fills it, and onDetachedFromWindow
     * never clears it.
     */
    private var viewCache = mutableMapOf<Int, View>()

    /**
     * Inflates every row. It becomes null after detach, and from then on the safe-call builders
     * inflate nothing.
     */
    private var inflater: LayoutInflater? = LayoutInflater.from(context)
    /**
     * When true, show makes the sheet window draw behind the system bars and removes the inset
     * padding.
     */
    private var fullscreen = true
    /**
     * Selects the opening state in show: true sets STATE_EXPANDED right away, false leaves the
     * setup to a SheetShowListener.
     */
    private var expanded = true
    /**
     * Registered with the Application in show and unregistered in onDetachedFromWindow, after
     * which it stays null and is not registered again.
     */
    private var componentCallbacks: SheetComponentCallbacks? = SheetComponentCallbacks(this)

    companion object {
        // Inflates with a null parent, so the root's XML layout params are not resolved against
        // any parent. The root element of dialog_bottom_layout must be a SheetView, or the cast
        // throws.
        @SuppressLint("InflateParams")
        fun create(activity: FragmentActivity): SheetView {
            return LayoutInflater.from(activity)
                .inflate(R.layout.dialog_bottom_layout, null) as SheetView
        }
    }

    /**
     * Adds a section divider with a title. startPadding is in dp and goes on the start side, which
     * is the left in LTR and the right in RTL; the title gets a dimension-sized gap on the
     * opposite side.
     */
    fun addDivider(
        titleRes: Int,
        allCaps: Boolean = false,
        startPadding: Float? = null
    ): SheetView {
        val titleText = context.getString(titleRes)

        inflater?.inflate(R.layout.dialog_bottom_divider, container, false)?.run {
            container?.addView(this)

            // The direction comes from the default Locale, not from the view's own resolved layout
            // direction.
            val isRtl = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL

            if (!isRtl) {
                startPadding?.let {
                    findViewById<LinearLayout>(R.id.divider)!!.apply {
                        setPadding(it.dpToPx(), paddingTop, paddingRight, paddingBottom)
                    }
                }
            } else {
                startPadding?.let {
                    findViewById<LinearLayout>(R.id.divider)!!.apply {
                        setPadding(paddingLeft, paddingTop, it.dpToPx(), paddingBottom)
                    }
                }
            }

            titleText?.let {
                findViewById<TextView>(R.id.dividerTitle)!!.apply {
                    text = it
                    isAllCaps = allCaps

                    if (!isRtl) {
                        setPadding(
                            paddingLeft,
                            paddingTop,
                            resources.getDimensionPixelSize(R.dimen.dialog_bottom_divider_title_padding),
                            paddingBottom
                        )
                    } else {
                        setPadding(
                            resources.getDimensionPixelSize(R.dimen.dialog_bottom_divider_title_padding),
                            paddingTop,
                            paddingRight,
                            paddingBottom
                        )
                    }
                }
            }
        }
        return this
    }

    /**
     * The image is aligned to the top-start with FIT_START, and requestLayout asks for a new
     * measure once the drawable is set.
     */
    fun addImage(resId: Int): SheetView {
        val scaleType: ImageView.ScaleType = ImageView.ScaleType.FIT_START
        (inflater?.inflate(R.layout.dialog_bottom_image, container, false) as ImageView).apply {
            container?.addView(this)
            this.scaleType = scaleType
            setImageResource(resId)
            requestLayout()
        }
        return this
    }

    /**
     * Adds a radio button to the group tagged groupId (default "radio_group") and creates that
     * group on first use. groupType 0 puts groups straight into container. 1 puts them side by
     * side in a double layout, sized by weight. Any other value uses the scrollable layout, and 3
     * also fills its group_content child. Example: two calls with groupType 1, weight 0.5 and
     * groupIds "a" and "b" give two half-width groups in the same row.
     */
    fun addRadioOption(
        titleRes: Int,
        isChecked: Boolean = false,
        groupId: String? = null,
        dividerRes: Int? = null,
        dividerAllCaps: Boolean = false,
        weight: Float = 0.5f,
        groupType: Int = 0
    ): SheetView {
        val titleText = context.getString(titleRes)
        var targetContainer = container

        if (groupType != 0) {
            val tag = "radio_group_multi"
            // Only one multi-group wrapper exists per sheet, because every groupType shares this
            // tag. The layout chosen by the first non-zero groupType is kept for all later calls.
            targetContainer = container?.findViewWithTag<ViewGroup>(tag)

            if (targetContainer == null) {
                targetContainer = inflater?.inflate(
                    when (groupType) {
                        1 -> R.layout.dialog_bottom_group_double
                        else -> R.layout.dialog_bottom_group_scrollable
                    },
                    container,
                    false
                ) as ViewGroup

                targetContainer.id = View.generateViewId()
                targetContainer.tag = tag

                container?.addView(targetContainer)
            }

            if (groupType == 3) {
                targetContainer = targetContainer.findViewById<View>(R.id.group_content) as ViewGroup
            }
        }

        val groupTag = groupId ?: "radio_group"
        // findViewWithTag searches the whole subtree of container, so it also finds groups nested
        // inside the multi-group wrapper.
        var radioGroup = container?.findViewWithTag<RadioGroup>(groupTag)

        // The divider, weight and groupType settings apply only when the group is created. Later
        // calls with the same groupId only append buttons.
        if (radioGroup == null) {
            radioGroup = inflater?.inflate(
                R.layout.dialog_bottom_group,
                container,
                false
            ) as RadioGroup

            radioGroup.id = View.generateViewId()
            radioGroup.tag = groupTag
            // The listener is given the group tag, so a checked change can be traced to its group.
            radioGroup.setOnCheckedChangeListener(SheetCheckedListener(this, groupTag))

            dividerRes?.let {
                (radioGroup.findViewById<View>(R.id.divider) as ViewGroup).apply {
                    (findViewById<View>(R.id.dividerTitle) as TextView).apply {
                        text = this@SheetView.context.getText(it)
                        isAllCaps = dividerAllCaps
                    }
                    visibility = View.VISIBLE
                }
            }

            if (groupType == 1) {
                // Width 0 with a weight shares the row of the double layout among its groups.
                radioGroup.layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT).apply {
                    this.weight = weight
                }
            } else if (groupType == 3) {
                radioGroup.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            }

            targetContainer?.addView(radioGroup)
        }

        (inflater?.inflate(R.layout.dialog_bottom_radio, radioGroup, false) as RadioButton).apply {
            // The title resource doubles as the button id
            this.id = titleRes
            text = titleText
            // The checked state is set before the button is added, so RadioGroup.addView adopts it
            // as the group's checked button.
            this.isChecked = isChecked
            radioGroup.addView(this)
        }

        return this
    }

    /**
     * The title is drawn as an ordinary vertical button row through addButton, with an optional
     * icon and click handler.
     */
    fun setTitle(
        titleRes: Int,
        iconRes: Any? = null,
        forceUppercase: Boolean = false,
        gravity: Int? = null,
        onClick: ((View) -> Unit)? = null
    ): SheetView {
        val title = context.getString(titleRes)
        addButton(title, iconRes, forceUppercase, gravity, null, null, null, null, null, onClick)
        return this
    }

    /**
     * Forwards to addText with only the top and bottom padding set. The left and right padding,
     * size and color are left unset, and the text is not selectable.
     */
    fun addTextRes(
        titleRes: Int,
        forceUppercase: Boolean = false,
        gravity: Int? = null,
        paddingTop: Float? = null,
        paddingBottom: Float? = null,
        listener: ((View) -> Unit)? = null
    ): SheetView {
        val text = context.getString(titleRes)
        addText(text, forceUppercase, gravity, null, paddingTop, paddingBottom, null, null, null, false, listener)
        return this
    }

    /**
     * Forwards to setMessage with the default color, size and typeface.
     */
    fun setMessageRes(messageRes: Int, forceUppercase: Boolean = false): SheetView {
        val message = context.getString(messageRes)
        setMessage(message, forceUppercase, null, null, null)
        return this
    }

    /**
     * Puts a caller-made view into the horizontal row tagged "exit", creating the row on first
     * use. addButton with horizontalGroupTag "exit" uses the same row, and applyButtonLayout sets
     * its size and margins.
     */
    fun addActionView(view: View, height: Int?, weight: Float?, margin: Int?): SheetView {
        val horizontalTag = "exit"

        var field = container?.findViewWithTag<ViewGroup>(horizontalTag) ?: run {
            val layout = inflater?.inflate(R.layout.dialog_bottom_button_horizontal_group, container, false)
                    as ViewGroup
            layout.id = View.generateViewId()
            layout.tag = horizontalTag
            container?.addView(layout)
            layout
        }

        field.addView(view)
        applyButtonLayout(field, view, height, weight, margin)
        return this
    }

    /**
     * Without horizontalGroupTag the button becomes a full-width vertical row. With a tag it joins
     * the horizontal row for that tag, which is created on first use and sized by
     * applyButtonLayout. viewCreatedListener runs after the view has been added to the hierarchy.
     */
    fun addButton(
        title: String,
        iconRes: Any? = null,
        forceUppercase: Boolean = false,
        gravity: Int? = null,
        horizontalGroupTag: String? = null,
        height: Int? = null,
        weight: Float? = null,
        margin: Int? = null,
        viewCreatedListener: ((View) -> Unit)? = null,
        clickListener: ((View) -> Unit)? = null
    ): SheetView {

        if (horizontalGroupTag == null) {
            val button = inflater?.inflate(R.layout.dialog_bottom_button, container, false)
            if (button != null) {
                button.findViewById<TextView>(R.id.tvTitle)!!.text = title
                button.findViewById<TextView>(R.id.tvTitle)!!.isAllCaps = forceUppercase

                if (gravity != null) {
                    button.findViewById<TextView>(R.id.tvTitle)!!.gravity = gravity
                }
                button.setOnClickListener(
                    ViewClickHandler(
                        clickListener,
                        this,
                        0
                    )
                )

                // A non-zero Int is used as a drawable resource. Any other non-null value is
                // loaded by Glide, and null hides the icon.
                if (iconRes is Int && iconRes != 0) {
                    button.findViewById<AppCompatImageView>(R.id.ivIcon)!!
                        .setImageResource(iconRes)
                } else if (iconRes != null) {
                    // Clearing the tint lets the image loaded by Glide keep its own colors instead
                    // of taking the layout's tint.
                    button.findViewById<AppCompatImageView>(R.id.ivIcon)!!.imageTintList = null
                    Glide.with(button.findViewById<AppCompatImageView>(R.id.ivIcon)!!).asDrawable().load(iconRes)
                        .apply(RequestOptions.fitCenterTransform())
                        .into(button.findViewById<AppCompatImageView>(R.id.ivIcon)!!)
                } else {
                    button.findViewById<AppCompatImageView>(R.id.ivIcon)!!.visibility = View.GONE
                }

                container?.addView(button)
                viewCreatedListener?.invoke(button)
            }
        } else {
            var horizontalGroup = container?.findViewWithTag<ViewGroup?>(horizontalGroupTag)

            if (horizontalGroup == null) {
                horizontalGroup =
                    inflater?.inflate(R.layout.dialog_bottom_button_horizontal_group, container, false)
                            as ViewGroup
                horizontalGroup.id = View.generateViewId()
                horizontalGroup.tag = horizontalGroupTag
                container?.addView(horizontalGroup)
            }

            val buttonHorizontal =
                inflater?.inflate(R.layout.dialog_bottom_button_horizontal, horizontalGroup, false)

            if (buttonHorizontal != null) {
                buttonHorizontal.findViewById<TextView>(R.id.tvTitleHoz)!!.text = title
                buttonHorizontal.findViewById<TextView>(R.id.tvTitleHoz)!!.isAllCaps = forceUppercase
                buttonHorizontal.setOnClickListener(
                    ViewClickHandler(
                        clickListener,
                        this,
                        0
                    )
                )

                if (iconRes is Int && iconRes != 0) {
                    buttonHorizontal.findViewById<AppCompatImageView>(R.id.ivIconHoz)!!
                        .setImageResource(iconRes)
                } else if (iconRes != null) {
                    buttonHorizontal.findViewById<AppCompatImageView>(R.id.ivIconHoz)!!.imageTintList = null
                    Glide.with(buttonHorizontal.findViewById<AppCompatImageView>(R.id.ivIconHoz)!!).asDrawable().load(iconRes)
                        .apply(RequestOptions.fitCenterTransform())
                        .into(buttonHorizontal.findViewById<AppCompatImageView>(R.id.ivIconHoz)!!)
                } else {
                    buttonHorizontal.findViewById<AppCompatImageView>(R.id.ivIconHoz)!!.visibility = View.GONE
                }

                horizontalGroup.addView(buttonHorizontal)
                applyButtonLayout(
                    horizontalGroup, buttonHorizontal, height, weight, margin
                )
                viewCreatedListener?.invoke(buttonHorizontal)
            }
        }
        return this
    }

    /**
     * Adds a blank row with a fixed height of 16dp.
     */
    fun addSpace(): SheetView {
        inflater?.inflate(R.layout.dialog_bottom_space, container, false)
            ?.let {
                it.updateLayoutParams<ViewGroup.LayoutParams> { height = 16f.dpToPx() }
                container?.addView(it)
            }
        return this
    }

    /**
     * All padding values are in dp. Each side is set in its own call that reads the current
     * values, so only the sides that are given change. textColor is a color resource id, not a
     * color int.
     */
    fun addText(
        title: String,
        forceUppercase: Boolean = false,
        gravity: Int? = null,
        paddingLeft: Float? = null,
        paddingTop: Float? = null,
        paddingBottom: Float? = null,
        paddingRight: Float? = null,
        textSize: Float? = null,
        textColor: Int? = null,
        isTextSelectable: Boolean = false,
        clickListener: ((View) -> Unit)? = null,
    ): SheetView {
        val textView = inflater?.inflate(R.layout.dialog_bottom_text, container, false)
                as TextView
        textView.let {
            it.text = title
            it.isAllCaps = forceUppercase
            it.setTextIsSelectable(isTextSelectable)

            if (gravity != null) {
                it.gravity = gravity
            }

            if (paddingLeft != null) {
                it.setPadding(
                    paddingLeft.dpToPx(),
                    it.paddingTop,
                    it.paddingRight,
                    it.paddingBottom
                )
            }
            if (paddingTop != null) {
                it.setPadding(
                    it.paddingLeft,
                    paddingTop.dpToPx(),
                    it.paddingRight,
                    it.paddingBottom
                )
            }
            if (paddingBottom != null) {
                it.setPadding(
                    it.paddingLeft,
                    it.paddingTop,
                    it.paddingRight,
                    paddingBottom.dpToPx()
                )
            }
            if (paddingRight != null) {
                it.setPadding(
                    it.paddingLeft,
                    it.paddingTop,
                    paddingRight.dpToPx(),
                    it.paddingBottom
                )
            }
            if (textSize != null) {
                // textSize is treated as sp and converted with the system display metrics. For
                // example, 14 with a scaled density of 2 gives 28px.
                it.setTextSize(TypedValue.COMPLEX_UNIT_PX, TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP,
                    textSize,
                    Resources.getSystem().displayMetrics
                ))
            }
            if (textColor != null) {
                it.setTextColor(ResourcesCompat.getColor(it.resources, textColor, null))
            }

            // Set clickable if listener provided
            clickListener?.let { listener ->
                it.setOnClickListener(ViewClickHandler(listener, this, 0))
                // A clickable text gets the theme's selectableItemBackground, so it shows touch
                // feedback.
                val outValue = TypedValue()
                it.context.theme.resolveAttribute(
                    android.R.attr.selectableItemBackground,
                    outValue,
                    true
                )
                it.setBackgroundResource(outValue.resourceId)
            }

            container?.addView(it)
        }
        return this
    }

    /**
     * The listener runs before the dialog is dismissed and is cleared first, so calling this again
     * dismisses without invoking it a second time.
     */
    fun dismissDialog() {
        dismissListener?.invoke(dialog, dismissedByUser)
        dismissListener = null
        dialog?.dismiss()
    }

    /**
     * Fills the tvMessage view that already exists in the layout and makes it visible. typeface is
     * a style int applied to the current typeface. testSize goes through the textSize property and
     * is therefore read as sp.
     */
    fun setMessage(
        message: String,
        forceUppercase: Boolean = false,
        color: Int? = null,
        testSize: Float? = null,
        typeface: Int? = null,
    ): SheetView {
        (findCachedView(R.id.tvMessage) as TextView).apply {
            visibility = View.VISIBLE
            text = message
            isAllCaps = forceUppercase
            typeface?.let {
                setTypeface(getTypeface(), it)
            }
            color?.let {
                setTextColor(ResourcesCompat.getColor(resources, it, null))
            }
            testSize?.let {
                textSize = it
            }
        }

        return this
    }

    /**
     * Callers add the view first, so childCount already includes it. Weighted buttons share the
     * row width, and margin is split so the outer edges keep the full margin while neighbors each
     * give half. Example with margin 16: one button has 16 and 16; adding a second changes the
     * first's end margin to 8 and gives the second 8 at its start and 16 at its end. An odd margin
     * loses one pixel to integer division.
     */
    private fun applyButtonLayout(
        container: ViewGroup,
        button: View,
        height: Int?,
        weight: Float?,
        margin: Int?
    ) {
        val params = LinearLayout.LayoutParams(
            0, height ?: LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            if (weight != null) this.weight = weight
            if (margin != null) {
                val itemCount = container.childCount
                // Only one child means this is the first button in the row, so it gets the full
                // margin on both sides.
                if (itemCount <= 1) {
                    marginStart = margin
                    marginEnd = margin
                } else {
                    // The previous button in the row keeps half of the gap at its end
                    container.children.filterIndexed { index, _ -> index == itemCount - 2 }
                            .firstOrNull()?.let { view ->
                                (view.layoutParams as? LinearLayout.LayoutParams)?.marginEnd = margin / 2
                            }
                    marginStart = margin / 2
                    marginEnd = margin
                }
            }
        }
        button.layoutParams = params
    }


    /**
     * Tears the view down once it leaves the window. Any failure in removeAllViews is swallowed so
     * that the remaining cleanup still runs. After this, builders inflate nothing and show does
     * not register callbacks again.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        try {
            removeAllViews()

        } catch (_: Throwable) {

        }

        componentCallbacks?.let {
            application?.unregisterComponentCallbacks(it)
        }
        componentCallbacks = null
        dialog = null
        radioCheckedListener = null

        application = null
        container = null
        inflater = null

    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Skipped in the layout preview, where these lookups are not needed.
        if (isInEditMode) return

        container = findViewById<ViewGroup>(R.id.container)
        actionContainer = findViewById<ViewGroup>(R.id.actionContainer)

    }

    /**
     * Shows the view in an AlertDialog with one positive button. button.first must be a
     * CharSequence and is used as the label; the whole pair goes to the click handler. The context
     * must be an Activity, or the cast throws. If the Activity is finishing, nothing is shown.
     */
    fun showAlert(button: Pair<*, *>): SheetView {
        if (context is Activity && (context as Activity).isFinishing) return this
        application = (context as Activity).application
        // Clears any listener left from an earlier show, so dismissDialog does not call it for
        // this alert.
        dismissListener = null

        val builder = AlertDialog.Builder(context, R.style.AppTheme_Alert)
        builder.setOnKeyListener(SheetKeyListener(this))
        builder.setPositiveButton(button.first as CharSequence, SheetDialogClickHandler(button, 0))
        val alertBuilder = builder.setView(this)
        alertBuilder.setOnDismissListener(SheetDismissListener(this, 1))
        dialog = alertBuilder.show()

        (findCachedView(R.id.container) as LinearLayout?)?.let {
            // Removes the container's bottom padding once the alert is on screen.
            it.setPadding(it.paddingLeft, it.paddingTop, it.paddingRight, 0)
        }
        return this
    }

    /**
     * Shows the view in a BottomSheetDialog. The context must be an Activity, and if it is
     * finishing nothing happens. The listener is stored here for dismissDialog to call later.
     */
    fun show(dismissListener: ((DialogInterface?, Boolean) -> Unit)? = null): SheetView {
        if (context is Activity && (context as Activity).isFinishing) return this
        application = (context as Activity).application
        this.dismissListener = dismissListener

        val dialog = BottomSheetDialog(context)
        dialog.dismissWithAnimation = true
        dialog.setOnKeyListener(BottomSheetKeyListener(dialog))
        dialog.setContentView(this)
        dialog.setOnDismissListener(SheetDismissListener(this, 0))

        if (!expanded) {
            dialog.setOnShowListener(SheetShowListener(this, dialog))
        } else {
            // In this branch expanded is true, so the sheet always opens fully expanded.
            dialog.behavior.setState(if (expanded) BottomSheetBehavior.STATE_EXPANDED else BottomSheetBehavior.STATE_HALF_EXPANDED)
        }

        dialog.show()
        resources.configuration.let {
            // Schedules a TaskRunnable to run 30 ms after the dialog is shown.
            postDelayedUpdate()
        }

        componentCallbacks?.let {
            application?.registerComponentCallbacks(it)
        }

        if (fullscreen) {
            dialog.window?.let { window ->
                window.setWindowFlag(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, true)
                window.applyTransparentBars()
                window.applyTransparentBars()
            }
            // Zeroing the padding and turning off fitsSystemWindows on the coordinator's parent
            // stops the window insets from being added as padding.
            dialog.findViewById<ViewGroup>(R.id.coordinator)?.let { coordinator ->
                (coordinator.parent as? ViewGroup)?.let { parent ->
                    parent.setPadding(0, 0, 0, 0)
                    parent.fitsSystemWindows = false
                }
            }
        }

        // The field is set only after all of the setup above, so code run during dialog.show()
        // that reads it sees the previous value.
        this.dialog = dialog
        return this
    }

    /**
     * If findViewById returns null, the non-local return leaves before getOrPut stores anything. A
     * missing id is therefore never cached and is searched again on the next call.
     */
    fun findCachedView(resId: Int): View? {
        return viewCache.getOrPut(resId) {
            findViewById<View>(resId) ?: return null
        }
    }

    /**
     * A new Handler is created on the main Looper for each call, so the TaskRunnable always runs
     * on the main thread, 30 ms later, whatever thread calls this.
     */
    fun postDelayedUpdate() {
        val mainHandler = Handler(Looper.getMainLooper())
        mainHandler.postDelayed(
            TaskRunnable(this, 1),
            30
        )
    }
}
