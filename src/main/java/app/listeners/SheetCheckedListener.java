/*
 * Forwards radio selection changes in a SheetView to the sheet's radioCheckedListener. It passes
 * the checked button's view and the tag given at construction, so one callback can tell groups
 * apart.
 */
package app.listeners;

public final class SheetCheckedListener implements android.widget.RadioGroup.OnCheckedChangeListener {

    public final com.code.app.sheetview.SheetView sheetView;
    public final String tag;

    public SheetCheckedListener(com.code.app.sheetview.SheetView sheetView, String tag) {
        this.sheetView = sheetView; this.tag = tag;
    }

    @Override public final void onCheckedChanged(android.widget.RadioGroup radioGroup, int i) {
        // Checked id -1 means the group was cleared, so no view exists and the callback is
        // skipped. The listener is read on each change, so one assigned later still gets events.
        com.code.app.sheetview.SheetView sheetView = this.sheetView; String tag = this.tag; com.code.app.sheetview.SheetView.Companion companion = com.code.app.sheetview.SheetView.Companion; kotlin.jvm.internal.Intrinsics.checkNotNullParameter(sheetView, "$this_apply"); kotlin.jvm.internal.Intrinsics.checkNotNullParameter(tag, "$tag"); kotlin.jvm.functions.Function2 radioCheckedListener = sheetView.radioCheckedListener; if (radioCheckedListener != null && i != -1) { android.view.View view = radioGroup.findViewById(i); kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(view, "group.findViewById(checkedId)"); radioCheckedListener.invoke(view, tag); }
    }
}
