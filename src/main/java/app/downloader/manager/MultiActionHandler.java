package app.downloader.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import adapter.ItemAdapter;
import analytics.ViewHolderBinder;
import app.flavor.ResultCallback;
import collections.ListUtils;
import common.ListFactory;
import delivery.DeliveryContract;
import errors.DownloadError;
import events.ListenerList;
import functions.SelectionCallback;
import guard.SyncGuard;
import ui.dialog.ListInputAdapter;
import media.TrackSet;
import session.SignInSession;
import tracks.TrackPicker;
import transport.EventData;
import ui.ActivityUtils;
import upload.EventUploader;

import com.code.app.downloader.model.DownloadStatus;
import com.code.app.downloader.model.DownloadUpdate;
import com.code.app.view.more.settings.SettingsActivity;
import com.tiktokio.tiktokdownloader.tiktokvideodownloader.R;

import java.util.Arrays;
import java.util.List;

/**
 * One class for several callbacks. The mode selects the branch in dispatchEvent and onResult, and
 * first/second must hold the types that branch casts to.
 */
public final class MultiActionHandler implements ResultCallback, ItemAdapter.OnItemChildClickListener,
        Preference.OnPreferenceClickListener, SyncGuard.Block, ListenerList.Event, TrackPicker.TrackInfo.Factory {
    public final int mode;

    public final Object first;

    public final Object second;

    @Override
    public final List buildItems(int rendererIndex, TrackSet trackSet, int[] support) {
        TrackPicker.Parameters parameters = (TrackPicker.Parameters) this.first;
        String language = (String) this.second;
        ListFactory.checkNonnegative(4, "initialCapacity");
        // Starts with room for 4 entries and grows only when full.
        Object[] items = new Object[4];
        int trackIndex = 0;
        int count = 0;
        while (trackIndex < trackSet.length) {
            TrackPicker.TextTrackInfo info = new TrackPicker.TextTrackInfo(rendererIndex, trackSet, trackIndex,
                    parameters, support[trackIndex], language);
            int newCount = count + 1;
            // Grow the backing array when it is full
            if (items.length < newCount) {
                // copyOf keeps the existing entries and pads the new slots with null.
                items = Arrays.copyOf(items, com.google.common.collect.r_2.b_2.a(items.length, newCount));
            }
            items[count] = info;
            trackIndex++;
            count = newCount;
        }
        // Only the first count slots are used, so padding nulls are excluded.
        return com.google.common.collect.t_2.h(items, count);
    }

    @Override
    public final void dispatchEvent(Object object) {
        // Modes 4–7 are binder lifecycle calls. Any other mode is a position discontinuity with
        // reason 1.
        switch (this.mode) {
            case 4:
                ((ViewHolderBinder) object).onReleased();
                return;
            case 5: {
                ViewHolderBinder binder = (ViewHolderBinder) object;
                // Detach runs before reset.
                binder.onDetached();
                binder.onReset();
                return;
            }
            case 6:
                ((ViewHolderBinder) object).onCleared();
                return;
            case 7:
                ((ViewHolderBinder) object).onRestored();
                return;
            default: {
                DeliveryContract.Position oldPosition = (DeliveryContract.Position) this.first;
                DeliveryContract.Position newPosition = (DeliveryContract.Position) this.second;
                DeliveryContract.Listener listener = (DeliveryContract.Listener) object;
                listener.onDiscontinuity(1);
                listener.onPositionDiscontinuity(oldPosition, newPosition, 1);
                return;
            }
        }
    }

    public MultiActionHandler(Object object, Object object2, int n2) {
        this.mode = n2;
        this.first = object;
        this.second = object2;
    }

    @Override
    public final void onResult(Object object) {
        switch (this.mode) {
            case 0: {
                DownloadUpdate downloadUpdate = (DownloadUpdate) this.first;
                TotalDownloadManager totalDownloadManager = (TotalDownloadManager) this.second;
                // Mode 0: a null update is ignored, with no status dispatched.
                if (downloadUpdate != null) {
                    TotalDownloadManager.dispatchStatus(totalDownloadManager, DownloadStatus.ERROR, downloadUpdate);
                }
                return;
            }
            default: {
                ResultCallback onSuccess = (ResultCallback) this.first;
                ResultCallback onFailure = (ResultCallback) this.second;
                // Other modes expect a non-null List. The first element goes to onSuccess, and an
                // empty list reports REQUEST_DOES_NOT_EXIST. A null callback is skipped.
                List list = (List) object;
                if (!list.isEmpty()) {
                    if (onSuccess != null) {
                        onSuccess.onResult(ListUtils.first(list));
                    }
                } else if (onFailure != null) {
                    onFailure.onResult(DownloadError.REQUEST_DOES_NOT_EXIST);
                }
                return;
            }
        }
    }

    @Override
    public final Object queryData() {
        EventUploader uploader = (EventUploader) this.first;
        EventData eventData = (EventData) this.second;
        return uploader.eventStore.query(eventData);
    }
}
