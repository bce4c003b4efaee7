/*
 * Runs one puzzle round for the image at POSITION with the difficulty LEVEL taken from the
 * arguments. onViewCreated wires the buttons, registers a PuzzleView.GameListener and calls
 * loadPuzzle, which fetches the bitmap through Glide and then configures and resets the
 * PuzzleView. From there the listener drives the UI: it shows a thumbnail and the stored best time
 * when the image is ready, runs an mm:ss clock, and opens a dialog with a banner ad on completion
 * or timeout. Best times are kept per level and image id and are replaced only by a lower time.
 * Next moves through the list until it ends; Back, or reaching the end, hands null to
 * switchFragment.
 */
package pelladex.pelladex.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.ads.AdSize;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import pelladex.pelladex.AdsManager;
import pelladex.pelladex.DataSet;
import pelladex.pelladex.R;
import pelladex.pelladex.view.DialogView;
import pelladex.pelladex.view.PuzzleView;
import pelladex.pelladex.view.SquaredImageView;

public class GameFragment extends BaseFragment {

    private SquaredImageView imgHint;
    private AppCompatImageButton btnRetry;
    private AppCompatImageButton btnPlay;
    private ArrayList<DataSet.Image> images;
    private PuzzleView puzzleView;
    private int position;
    private int level;
    /**
     * Record read in onInitImage, where 0 means none. onGameComplete compares the finish time
     * against this value.
     */
    private int bestTime;
    /**
     * Header label, such as "Beginner" as set by LevelFragment.
     */
    private String levelText;

    public static GameFragment newInstance(Bundle bundle) {
        GameFragment fragment = new GameFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // With no arguments at all, position stays 0, level stays 0 and levelText stays null.
            // LEVEL defaults to 1 only when the bundle exists but lacks that key.
            position = getArguments().getInt("POSITION");
            level = getArguments().getInt("LEVEL", 1);
            levelText = getArguments().getString("LEVEL_TEXT");
        }

        SharedPreferences pref = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
        // Full image list. position indexes into it here, in loadPuzzle and in nextPuzzle.
        images = DataSet.get(pref).images;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final ViewGroup puzzle_container = view.findViewById(R.id.puzzle_container);
        TextView textView = view.findViewById(R.id.textView);
        textView.setText(levelText);

        imgHint = view.findViewById(R.id.img_hint);
        imgHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                puzzleView.showHint();
            }
        });

        btnRetry = view.findViewById(R.id.btn_retry);
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Auto start is turned on so the reset puzzle begins without pressing Play. The
                // hint button comes back because completion and timeout both hide it.
                puzzleView.setAutoStart(true);
                puzzleView.reset();
                btnRetry.setVisibility(View.GONE);
                imgHint.setVisibility(View.VISIBLE);
                animate(imgHint);
            }
        });

        btnPlay = view.findViewById(R.id.btn_play);
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Play is shown at first and again by nextPuzzle, and is hidden once pressed.
                puzzleView.resume();
                btnPlay.setVisibility(View.GONE);
            }
        });

        puzzleView = view.findViewById(R.id.puzzle_view);
        puzzleView.setGameListener(new PuzzleView.GameListener() {
            @Override
            public void onViewChanged(int count) {

            }

            @Override
            public void onInitImage(Bitmap bitmap) {
                // The hint button shows a 100x100 centre-cropped thumbnail of the loaded image.
                imgHint.setImageBitmap(ThumbnailUtils.extractThumbnail(bitmap, 100, 100));

                // Read here, once the bitmap is set, so the value matches the current position and
                // level, including after nextPuzzle.
                bestTime = activity.getPref().getInt(level + images.get(position).id, 0);
                showBestTime(view, bestTime);
            }

            @Override
            public void onTimeChanged(int time) {
                // time is in seconds. For example, 125 becomes 125000 ms and shows as "02:05" in
                // UTC.
                Date date = new Date(time*1000);
                SimpleDateFormat sdf = new SimpleDateFormat("mm:ss", Locale.US);
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                ((TextView)view.findViewById(R.id.left_time)).setText(sdf.format(date));
            }

            @Override
            public void onGameComplete(int pieces, final int time, int count) {
                imgHint.setVisibility(View.GONE);
                btnRetry.setVisibility(View.VISIBLE);
                animate(btnRetry);

                // A record is saved when none exists or the new time is lower. With a best of 90,
                // finishing in 75 stores 75, while finishing in 95 keeps 90.
                if (bestTime == 0 || bestTime > time) {
                    activity.setPref().putInt(level + images.get(position).id, time).commit();
                    showBestTime(view, time);
                }

                final DialogView dialog = new DialogView(getContext(), R.layout.dialog_complete, R.style.AppTheme_Dialog, false);
                dialog.findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        // Reuses the Retry button's handler so both paths reset the round the same
                        // way.
                        btnRetry.performClick();
                    }
                });
                dialog.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        // Closing shows an interstitial ad; the round stays finished, with Retry
                        // visible.
                        AdsManager.showInterstitialAds(getContext());
                    }
                });
                ((TextView)dialog.findViewById(R.id.text)).setText("Completed in " + time + " seconds");
                ((ViewGroup) dialog.findViewById(R.id.ad_view)).addView(AdsManager.showAdmobBanner(getContext(), AdSize.MEDIUM_RECTANGLE));
                dialog.show();
            }

            @Override
            public void onGameOver() {
                final DialogView dialog = new DialogView(getContext(), R.layout.dialog_timeout, R.style.AppTheme_Dialog, false);
                dialog.findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        btnRetry.performClick();
                    }
                });
                dialog.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        AdsManager.showInterstitialAds(getContext());
                    }
                });
                ((ViewGroup) dialog.findViewById(R.id.ad_view)).addView(AdsManager.showAdmobBanner(getContext(), AdSize.MEDIUM_RECTANGLE));
                dialog.show();

                // After the timeout dialog opens, the hint is shown and Retry replaces the hint
                // button as the way to go on.
                puzzleView.showHint();
                btnRetry.setVisibility(View.VISIBLE);
                imgHint.setVisibility(View.GONE);
            }
        });

        loadPuzzle();

        AppCompatImageButton btnNext = view.findViewById(R.id.btn_next);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A running round is paused behind a confirm dialog. Stay resumes it; the other
                // button moves to the next puzzle and shows an interstitial.
                if(puzzleView.isRunning()) {
                    puzzleView.pause();
                    final DialogView dialog = new DialogView(getContext(), R.layout.dialog_running, R.style.AppTheme_Dialog, false);
                    dialog.findViewById(R.id.stay).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            puzzleView.resume();
                        }
                    });
                    dialog.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // Auto start is turned off so the next puzzle waits for Play, which
                            // nextPuzzle makes visible.
                            puzzleView.setAutoStart(false);
                            nextPuzzle();
                            AdsManager.showInterstitialAds(getContext());
                        }
                    });

                    ((ViewGroup) dialog.findViewById(R.id.ad_view)).addView(AdsManager.showAdmobBanner(getContext(), AdSize.MEDIUM_RECTANGLE));
                    dialog.show();
                } else {
                    puzzleView.setAutoStart(false);
                    nextPuzzle();
                }
            }
        });

        view.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pause-and-confirm pattern as Next, but leaving hands null to switchFragment
                // instead of loading another puzzle.
                if(puzzleView.isRunning()) {
                    puzzleView.pause();
                    final DialogView dialog = new DialogView(getContext(), R.layout.dialog_running, R.style.AppTheme_Dialog, false);
                    dialog.findViewById(R.id.stay).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            puzzleView.resume();
                        }
                    });
                    dialog.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            listener.switchFragment(null);
                        }
                    });

                    ((ViewGroup) dialog.findViewById(R.id.ad_view)).addView(AdsManager.showAdmobBanner(getContext(), AdSize.MEDIUM_RECTANGLE));
                    dialog.show();
                } else {
                    listener.switchFragment(null);
                }
            }
        });

        // Entry animation for the header, controls, puzzle area and back button together.
        animate(textView, imgHint, btnPlay, btnNext, puzzle_container, view.findViewById(R.id.btn_back));
    }

    /**
     * The setup below runs only when Glide delivers the bitmap, so PuzzleView has no new image
     * until then. setBitmap and setLevel come before reset so the reset uses the new image and
     * level.
     */
    private void loadPuzzle() {
        Glide.with(getContext())
                .load(images.get(position).url())
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        puzzleView.setBitmap(resource);
                        puzzleView.setLevel(level);
                        puzzleView.setTimeEnable(true);
                        puzzleView.reset();
                    }
                });
    }

    private void nextPuzzle() {
        // Past the last image, the screen is left instead of loading. For example, with 10 images,
        // position 9 becomes 10, which equals the size.
        position += 1;
        if (position >= images.size()) {
            listener.switchFragment(null);
        } else {
            loadPuzzle();
            // Restores the pre-game controls: Retry hidden, hint and Play shown.
            btnRetry.setVisibility(View.GONE);
            imgHint.setVisibility(View.VISIBLE);
            btnPlay.setVisibility(View.VISIBLE);
            animate(imgHint, btnPlay);
        }
    }

    private void showBestTime(View view, int bestTime) {
        // Same seconds-to-mm:ss conversion as onTimeChanged, written to the best_time view.
        Date date = new Date(bestTime*1000);
        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        ((TextView)view.findViewById(R.id.best_time)).setText(sdf.format(date));
    }

    private void animate(View... view) {
        AnimatorSet set = new AnimatorSet();
        // An empty AnimatorSet is the anchor, so each scale animator joins it through with and all
        // of them start together.
        AnimatorSet.Builder builder = set.play(new AnimatorSet());
        for (View v : view) {
            // Every view grows from 80% to full size over 500 ms with a bounce.
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(v, "scaleX", 0.8f, 1f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(v, "scaleY", 0.8f, 1f);

            builder.with(scaleX).with(scaleY);
        }
        set.setDuration(500);
        set.setInterpolator(new BounceInterpolator());
        set.start();
    }
}
