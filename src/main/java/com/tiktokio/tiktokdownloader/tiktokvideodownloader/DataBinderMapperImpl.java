/*
 * Maps a layout id and the tag on a view to the binding class that wraps it, and maps a root tag
 * back to its layout id. getDataBinder checks both the id and the tag, so a view from one layout
 * that is tagged for another is rejected. getLayoutId walks LAYOUTS and resolves each name with
 * layoutOf. Each of the eight layouts appears in getDataBinder, LAYOUTS and layoutOf, so a new
 * layout needs an entry in all three.
 */
package com.tiktokio.tiktokdownloader.tiktokvideodownloader;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import app.databinding.BuyItemRewardBindingImpl;
import app.databinding.ListItemInputListItemBindingImpl;
import app.databinding.DownloadInfoBindingImpl;
import app.databinding.DownloadItemBinding;
import app.databinding.ImageTextBindingImpl;
import app.databinding.ListItemFileInfoBindingImpl;
import app.databinding.ListItemMoreBindingImpl;
import app.databinding.RewardBindingImpl;

/**
 * The app's bound layouts and their binding classes, as the data-binding compiler writes them. A
 * bound layout's root carries the tag "layout/NAME_0" and each bound view the tag "binding_N".
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Layout names in the order getLayoutId tries them; each name also needs a branch in layoutOf,
     * or its tag resolves to 0.
     */
    private static final String[] LAYOUTS = {"list_item_more", "fragment_reward_profile", "fragment_redeem_confirmation", "list_item_input_list_item",
            "list_item_download", "layout_download_info", "list_item_image_text", "list_item_file_info"};

    /**
     * Turns a layout name into its resource id; an unknown name gives 0, which getLayoutId passes
     * on as its not-found answer.
     */
    private static int layoutOf(String name) {
        if (name.equals("list_item_more")) return R.layout.list_item_more;
        if (name.equals("fragment_reward_profile")) return R.layout.fragment_reward_profile;
        if (name.equals("fragment_redeem_confirmation")) return R.layout.fragment_redeem_confirmation;
        if (name.equals("list_item_input_list_item")) return R.layout.list_item_input_list_item;
        if (name.equals("list_item_download")) return R.layout.list_item_download;
        if (name.equals("layout_download_info")) return R.layout.layout_download_info;
        if (name.equals("list_item_image_text")) return R.layout.list_item_image_text;
        if (name.equals("list_item_file_info")) return R.layout.list_item_file_info;
        return 0;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        Object tag = view.getTag();
        // A view without a tag cannot be matched, so it fails here rather than at the invalid-tag
        // error below.
        if (tag == null) throw new RuntimeException("view must have a tag");
        // Both conditions must hold: a root tagged layout/list_item_more_0 with layoutId
        // list_item_more yields ListItemMoreBindingImpl, while the same tag with any other id
        // falls through to the exception.
        if (layoutId == R.layout.list_item_more && "layout/list_item_more_0".equals(tag)) {
            return new ListItemMoreBindingImpl(component, view);
        }
        if (layoutId == R.layout.fragment_reward_profile && "layout/fragment_reward_profile_0".equals(tag)) {
            return new RewardBindingImpl(component, view);
        }
        if (layoutId == R.layout.fragment_redeem_confirmation && "layout/fragment_redeem_confirmation_0".equals(tag)) {
            return new BuyItemRewardBindingImpl(component, view);
        }
        if (layoutId == R.layout.list_item_input_list_item && "layout/list_item_input_list_item_0".equals(tag)) {
            return new ListItemInputListItemBindingImpl(component, view);
        }
        if (layoutId == R.layout.list_item_download && "layout/list_item_download_0".equals(tag)) {
            return new DownloadItemBinding(component, view);
        }
        if (layoutId == R.layout.layout_download_info && "layout/layout_download_info_0".equals(tag)) {
            return new DownloadInfoBindingImpl(component, view);
        }
        if (layoutId == R.layout.list_item_image_text && "layout/list_item_image_text_0".equals(tag)) {
            return new ImageTextBindingImpl(component, view);
        }
        if (layoutId == R.layout.list_item_file_info && "layout/list_item_file_info_0".equals(tag)) {
            return new ListItemFileInfoBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for this layout is invalid. Received: " + tag);
    }

    /**
     * This mapper has no binding for multi-root layouts, so every such request gets null.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // A null tag maps to 0, the same answer as an unknown tag.
        if (tag == null) return 0;
        for (String name : LAYOUTS) {
            // A tag matches only in its full form: "layout/list_item_download_0" gives
            // R.layout.list_item_download, while "list_item_download" alone gives 0.
            if (tag.equals("layout/" + name + "_0")) return layoutOf(name);
        }
        return 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // BR ids 0, 1 and 2 name the variables "_all", "item" and "reward"; any other id gives
        // null.
        return localId == 0 ? "_all" : localId == 1 ? "item" : localId == 2 ? "reward" : null;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        return new ArrayList<>();
    }
}
