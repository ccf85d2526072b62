/*
 * Fills a grid of selfie tiles, each showing a frame image from the stack. If camera permission
 * was granted at construction, each tile also shows a camera preview driven by one shared
 * CameraSurfaceViewRenderer. The tile count is fixed at construction to whole rows, with at least
 * columnCount times rowCount tiles. Frames arrive later through replaceFrame, and positions
 * without a frame render as empty tiles. On each bind, a tile's SurfaceView registers the current
 * renderer as a holder callback. rebuildAndRefresh swaps in a new renderer and rebinds every tile,
 * which detaches the old one. The host forwards its onResume and onPause through this adapter.
 */
package com.evtetec.fun.ui.adapters;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.grafika.AspectFrameLayout;
import com.evtetec.fun.AndroidApplication;
import com.evtetec.fun.R;
import com.evtetec.fun.Utils.Util;
import com.evtetec.fun.network.models.SelfieFrameCMSItem;
import com.evtetec.fun.ui.CameraSurfaceViewRenderer;
import com.evtetec.fun.ui.Decorator;
import com.evtetec.fun.ui.models.SelfieStack;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows each frame of the selfie stack, with a camera preview SurfaceView in every tile.
 */
public class SelfieAdapter extends RecyclerView.Adapter<SelfieAdapter.ViewHolder> {
    
    /**
     * Receives tile taps. The item passed is read from frames at tap time, not at bind time.
     */
    public interface Callback {
        void onItemClicked(View view, SelfieFrameCMSItem item, int position);
    }
    
    private Context context;
    private List<SelfieFrameCMSItem> frames;
    private final Callback callback;
    /**
     * Fixed item count; replaceFrame never changes it, so frames stored at or beyond it are never
     * bound.
     */
    private int count;
    private SelfieStack selfieStack;
    /**
     * Null when camera permission was missing at construction; rebuildAndRefresh creates one
     * without checking permission.
     */
    private CameraSurfaceViewRenderer cameraSurfaceViewRenderer;
    private String submitMeMessage;

    /**
     * @param context Context with which to populate and associate to children views
     * @param callback Communication pipe to the calling Activity.
     * @param selfieStack The cms object used to populate this adapter.
     * @param initialSize The initial count of items in this adapter.
     */
    public SelfieAdapter(Context context, Callback callback, SelfieStack selfieStack, int initialSize, int columnCount, int rowCount) {
        //rounding up the initial count of items to divide equally in rows
        count = (int) (columnCount * Math.ceil((double) initialSize/columnCount));
        // Example: initialSize 5 with 2 columns gives 2*ceil(2.5)=6; with 3 rows the minimum 2*3=6
        // keeps it at 6. initialSize 0 gives 0, which is raised to 6.
        if (count < columnCount * rowCount) {
            count = columnCount * rowCount;
        }
        this.context = context;
        this.frames = new ArrayList<>();
        this.callback = callback;
        this.selfieStack = selfieStack;
        // Permission is checked only here, so a grant made later takes effect only through
        // rebuildAndRefresh.
        Boolean isCameraPermissionGranted = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;

        if (isCameraPermissionGranted) {
            createCameraSurfaceViewRenderer();
        }
    }

    private void createCameraSurfaceViewRenderer() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point displaySize = new Point();
        display.getSize(displaySize);
        // Tile width is half the display width minus 30 pixels, and height is 1.75 times that. On
        // a 1080-pixel-wide display that gives 540-30=510 wide and 892 high (892.5 truncated).
        int width = (int) (displaySize.x/2f) - 30;
        float aspectRatio = 1.75f;
        int height = (int) (width*aspectRatio);
        cameraSurfaceViewRenderer = new CameraSurfaceViewRenderer(width, height, display, true);
    }

    public void rebuildAndRefresh() {
        if (cameraSurfaceViewRenderer != null) {
            // The old renderer is paused before it is replaced. Tiles still holding it drop its
            // callback on their next bind, which notifyDataSetChanged triggers.
            cameraSurfaceViewRenderer.onPause();
        }
        createCameraSurfaceViewRenderer();
        notifyDataSetChanged();
    }
    
    /**
     * Sets the frame at position, padding empty tiles before it with nulls, and refreshes that
     * tile. getItemCount is unchanged.
     */
    public void replaceFrame(SelfieFrameCMSItem item, int position) {
        // Example: with frames of size 2, replaceFrame(item, 4) adds nulls at 2 and 3 and then the
        // item at 4.
        if (position < frames.size()) {
            frames.set(position, item);
        } else {
            while (frames.size() < position) {
                frames.add(null);
            }
            frames.add(item);
        }
        notifyItemChanged(position);
    }
    
    public void onResume() {
        Log.d("F84", "SelfieAdapter.onResume");
        // Both lifecycle calls do nothing when no renderer exists.
        if ( cameraSurfaceViewRenderer != null ){
            cameraSurfaceViewRenderer.onResume();
        }
    }

    public void onPause() {
        Log.d("F84", "SelfieAdapter.onPause");
        if ( cameraSurfaceViewRenderer != null ){
            cameraSurfaceViewRenderer.onPause();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d("F84", "SelfieAdapter.onCreateViewHolder");
        // Inflates with the context given at construction rather than the parent's.
        View view = LayoutInflater.from(context).inflate(R.layout.item_selfie, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        SelfieFrameCMSItem item = null;
        // Positions from frames.size() up to count have no frame yet, so they bind with a null
        // item as empty tiles.
        if (position < frames.size()) {
            item = frames.get(position);
        }
        // Removing a replaced renderer's callback keeps a recycled SurfaceView from reporting
        // surface events to both the old and the current renderer.
        if (holder.registeredRenderer != null && holder.registeredRenderer != cameraSurfaceViewRenderer) {
            holder.surfaceView.getHolder().removeCallback(holder.registeredRenderer);
        }
        if ( cameraSurfaceViewRenderer != null ){
            holder.surfaceView.getHolder().addCallback(cameraSurfaceViewRenderer);
        }
        holder.registeredRenderer = cameraSurfaceViewRenderer;
        // Whether the preview shows depends only on a renderer existing, not on the tile's
        // position or frame.
        boolean showCameraOnThisTile = cameraSurfaceViewRenderer != null ? true : false;

        holder.bind(item, selfieStack, position, showCameraOnThisTile);
    }

    @Override
    public int getItemCount() {
        return count;
    }
    
    public class ViewHolder extends RecyclerView.ViewHolder {
        
        private final Context context;
        @BindView(R.id.content) View content;
        @BindView(R.id.placeholder) View placeholder;
        @BindView(R.id.image) ImageView frameImage;
        @BindView(R.id.item_surface_view) SurfaceView surfaceView;
        @BindView(R.id.percent_relative_layout) PercentRelativeLayout layout;
        @BindView(R.id.item_aspect_frame_layout) AspectFrameLayout aspectFrameLayout;
        @BindView(R.id.submit_me_badge) TextView submitMeText;
        /**
         * Set on each non-null bind and left unchanged when the tile binds empty.
         */
        String frameID;
        /**
         * The renderer this holder's SurfaceView was last registered with, possibly null.
         * onBindViewHolder compares it with the current one.
         */
        CameraSurfaceViewRenderer registeredRenderer;
        
        public ViewHolder(View itemView) {
            super(itemView);
            Log.d("F84", "ViewHolder created");
            context = itemView.getContext();
            ButterKnife.bind(this, itemView);
        }
    
        public void bind(final SelfieFrameCMSItem item, SelfieStack selfieStack, final int position, boolean hasCamera) {
            // Empty tile: hides content, drops the click handler and the foreground, clears the
            // image and removes every child of the percent layout.
            if ( item == null ) {
                content.setVisibility(View.GONE);
                itemView.setOnClickListener(null);
                layout.removeAllViews();
                frameImage.setImageDrawable(null);

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    itemView.setForeground(null);
            }
            else {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The frame is looked up at click time, so a later replaceFrame at this
                        // position changes what the callback receives.
                        callback.onItemClicked(view, frames.get(position), position);
                    }
                });
                
                // View.setForeground exists only from API 23 (M), hence the version check on both
                // branches.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    itemView.setForeground(Util.getAttrDrawable(R.attr.selectableItemBackgroundBorderless, itemView.getContext()));

                frameID = item.getFrameID();

                // Picasso loads the frame's HTTPS URL and scales it to fit inside the ImageView
                // bounds, keeping its aspect ratio.
                AndroidApplication.getPicasso()
                        .load(item.getFrameImage().getFrameImageHTTPS())
                        .fit()
                        .centerInside()
                        .into(frameImage);

                // The badge shows only when the stack's campaign map holds a non-null entry for
                // this frame's campaign id. Its text is the stack-wide active campaign message,
                // not a per-frame one.
                if (selfieStack.getCampaignMap().get(item.getFrameCampaignID()) != null ){

                    submitMeText.setVisibility(View.VISIBLE);
                    submitMeText.setText(Util.SpanMemeText(selfieStack.getSelfieActiveCampaignMessage()));
                    Decorator.decorateBold(submitMeText);
                }
                else {
                    submitMeText.setVisibility(View.GONE);
                }

                content.setVisibility(View.VISIBLE);
                surfaceView.setVisibility(hasCamera ? View.VISIBLE : View.GONE);
            }
        }
    }
    
}
