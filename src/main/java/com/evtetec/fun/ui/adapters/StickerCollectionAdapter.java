/*
 * Feeds a RecyclerView with sticker items, loads each image through Picasso while a pulsing
 * loading label is shown, and turns touches into selections. A touch-down schedules a LONG_PRESS
 * message on a shared Handler 150 ms after the down time. If that message fires first, the
 * listener gets a long-press selection and didSpawnSticker suppresses the tap on release;
 * otherwise the release cancels the message and reports a plain tap. The handler, the flag and the
 * listener are shared by all rows, so only one pending press is tracked at a time.
 */
package com.evtetec.fun.ui.adapters;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evtetec.fun.AndroidApplication;
import com.evtetec.fun.R;
import com.evtetec.fun.Utils.Util;
import com.evtetec.fun.network.models.SelfieStickerCategoryCMSItem;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;

public class StickerCollectionAdapter extends RecyclerView.Adapter<StickerCollectionAdapter.ViewHolder> {

    private List<SelfieStickerCategoryCMSItem.StickerItem> stickerItems;
    private static final int LONG_PRESS = 1;
    /**
     * Milliseconds added to the touch's down time to get the moment the long press fires; a down
     * at uptime 10000 fires at 10150.
     */
    private static final long LongPressDuration = 150;
    private Handler inputHandler;
    /**
     * Reset on every touch-down and set when the held message fires; while it is true, the next
     * ACTION_UP sends no tap selection.
     */
    private boolean didSpawnSticker;
    private OnStickerSelectedListener onStickerSelectedListener;

    public StickerCollectionAdapter(List<SelfieStickerCategoryCMSItem.StickerItem> stickerItemList, OnStickerSelectedListener onStickerSelectedListener) {
        // The handler runs on the looper of the thread that builds the adapter, and msg.arg1
        // carries the adapter position captured when the row was bound.
        this.inputHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(final Message msg) {
                if (msg.what == LONG_PRESS) {
                    int pos = msg.arg1;
                    // The position is looked up in the current list, so the item is whatever sits
                    // at that index when the message fires.
                    SelfieStickerCategoryCMSItem.StickerItem stickerItem = stickerItems.get(pos);
                    Log.d("F84", "Held " + stickerItem.getStickerID());
                    didSpawnSticker = true;
                    StickerCollectionAdapter.this.onStickerSelectedListener.onStickerSelected(stickerItem, pos, true);

                }
                // Returning true marks every message as handled, including any whose what is not
                // LONG_PRESS.
                return true;
            }
        });
        stickerItems = stickerItemList;
        this.onStickerSelectedListener = onStickerSelectedListener;
    }

    @Override
    public StickerCollectionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View contactView = inflater.inflate(R.layout.item_sticker_stickertray, parent, false);

        StickerCollectionAdapter.ViewHolder viewHolder = new StickerCollectionAdapter.ViewHolder(contactView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(StickerCollectionAdapter.ViewHolder viewHolder, int position) {
        viewHolder.bind(stickerItems.get(position), position);
    }

    public int getItemCount() {
        return stickerItems.size();
    }

    public void setItems(List<SelfieStickerCategoryCMSItem.StickerItem> items) {
        this.stickerItems = items;
        // Every visible row is rebound, which gives each touch listener and image target the new
        // item and position.
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tray_item_image) public ImageView itemImage;
        @BindView(R.id.loadingTextView) public TextView loadingTextView;

        private ObjectAnimator progressAnimator;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(final SelfieStickerCategoryCMSItem.StickerItem stickerItem, final int position) {
            // A null item leaves the row with the listeners, image and animator from its previous
            // binding.
            if (stickerItem != null) {
                itemView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {

                        int action = motionEvent.getAction();

                        if(action == MotionEvent.ACTION_DOWN) {
                            Log.d("F84", "Sticker down: " + stickerItem.getStickerID());
                            didSpawnSticker = false;

                            // Clears any pending long press from an earlier touch on any row,
                            // because all rows share this handler.
                            inputHandler.removeMessages(LONG_PRESS);
                            Message msg = inputHandler.obtainMessage(LONG_PRESS, position, 0);
                            // obtainMessage stores the row position in arg1 for the handler
                            // callback to read.
                            inputHandler.sendMessageAtTime(msg, motionEvent.getDownTime()+ LongPressDuration);

                        }else if(action == MotionEvent.ACTION_UP) {
                            // Once the long press has fired, the release is swallowed, so one
                            // touch never yields both a long-press and a tap selection.
                            if (!didSpawnSticker) {
                                Log.d("F84", "STICKER UP: " + itemView.getX() + "," + itemView.getY());
                                inputHandler.removeMessages(LONG_PRESS);
                                onStickerSelectedListener.onStickerSelected(stickerItem, position, false);
                            }
                        }else if (action == MotionEvent.ACTION_CANCEL) {
                            inputHandler.removeMessages(LONG_PRESS);
                        }
                        // Consuming every event keeps this row receiving the rest of the gesture,
                        // up to and including the up or cancel.
                        return true;
                    }
                });
                // Claims long clicks so no default long-click handling runs; long presses are
                // detected by the handler instead.
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {

                        return true;
                    }
                });

                Target target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        Log.d("F84", "onBitmapLoaded: loaded");
                        // The tag holds the target from this row's latest bind, so a bitmap from
                        // an older bind that arrives after the row was recycled is dropped rather
                        // than showing the wrong sticker.
                        if (itemImage.getTag() != this) {
                            return;
                        }
                        itemImage.setImageBitmap(bitmap);
                        itemImage.setVisibility(View.VISIBLE);
                        loadingTextView.setVisibility(View.GONE);
                        if (progressAnimator != null) {
                            progressAnimator.cancel();
                            progressAnimator = null;
                        }

                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        // On failure the loading label and its pulse stay visible.
                        Log.d("F84", "onBitmapFailed: load failed");
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                        Log.d("F84", "onPrepareLoad");
                    }
                };
                // Setting the tag marks this target as the current load and keeps a reference to
                // it from the view while the load runs.
                itemImage.setTag(target);
                itemImage.setVisibility(View.INVISIBLE);
                loadingTextView.setVisibility(View.VISIBLE);
                // 255 * 0.6 = 153, so the label background is drawn at 60% opacity.
                loadingTextView.getBackground().setAlpha((int)(255 * 0.6));
                // Stops the pulse left from the row's previous binding before it is replaced.
                if (progressAnimator != null) {
                    progressAnimator.cancel();
                }
                progressAnimator = Util.pulseAnimator(loadingTextView);
                progressAnimator.start();
                // The result arrives later in the target, which swaps the label for the image and
                // stops the pulse.
                AndroidApplication.getPicasso().load(stickerItem.getStickerImage().getImageURLHTTPS()).into(target);
            }
        }
    }

    public interface OnStickerSelectedListener {
        /**
         * longPress is true when the held-press message fires and false for a plain tap.
         */
        void onStickerSelected(SelfieStickerCategoryCMSItem.StickerItem stickerItem, int position, boolean longPress);
    }
}
