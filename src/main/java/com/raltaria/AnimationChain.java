/*
 * Collects the PathAnimatorBuilders created from one animate() call and plays all of their
 * animators at once in a single AnimatorSet. start() builds that set fresh, applies any chain-wide
 * repeat, duration, delay or interpolator overrides, and attaches a listener that calls the
 * callback. When the set ends, the listener starts a linked next chain after clearing that chain's
 * delegate.
 */
package com.raltaria;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.view.animation.Interpolator;

import com.richpath.RichPath;

import java.util.ArrayList;
import java.util.List;

/**
 * These objects pass around callbacks and which animatorsets to execute
 * in turn. Once everything is set up, this builds and plays the animation.
 */
public class AnimationChain {
    private AnimatorSet animatorSet;
    /**
     * A value of -1 means unset, so the AnimatorSet keeps each animator's own timing.
     */
    private long duration = -1, startDelay = -1;
    // -2 means "not set": the builders keep their own values
    private int repeatMode = -2, repeatCount = -2;
    private List<PathAnimatorBuilder> builders;
    private AnimationCallback callback;
    private AnimationChain delegate;
    private AnimationChain next;
    private Interpolator interpolator;

    private AnimationChain() {
        builders = new ArrayList<>();
    }

    /**
     * Each new builder shares this chain, so its animators join the same set when start() runs.
     */
    PathAnimatorBuilder createBuilder(RichPath... paths) {
        PathAnimatorBuilder builder = new PathAnimatorBuilder(this, paths);
        builders.add(builder);
        return builder;
    }

    // The usual entry point
    public static PathAnimatorBuilder animate(RichPath... paths) {
        return new AnimationChain().createBuilder(paths);
    }

    /**
     * Repeat overrides are pushed into each builder, which also updates the animators it has
     * already made. These are the same objects collected into allAnimators, so the overrides apply
     * even though they are set after collection.
     */
    private AnimatorSet buildSet() {
        List<Animator> allAnimators = new ArrayList<>();
        for (PathAnimatorBuilder builder : builders) {
            allAnimators.addAll(builder.getAnimators());
            if (repeatMode != -2) {
                builder.setRepeatMode(repeatMode);
            }
            if (repeatCount != -2) {
                builder.setRepeatCount(repeatCount);
            }
        }

        AnimatorSet animatorSet = new AnimatorSet();
        // All animators start together, but each one's own start delay still offsets it within the
        // set.
        animatorSet.playTogether(allAnimators);
        if (duration != -1) {
            animatorSet.setDuration(duration);
        }
        if (startDelay != -1) {
            animatorSet.setStartDelay(startDelay);
        }
        if (interpolator != null) {
            animatorSet.setInterpolator(interpolator);
        }
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                if (callback != null) {
                    callback.onEnd();
                }

                if (next != null) {
                    // Clearing the delegate makes next.start() build and play its own set instead
                    // of forwarding the call elsewhere.
                    next.delegate = null;
                    next.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        return animatorSet;
    }

    // This starts the animation. Usually called through play() in PathAnimatorBuilder.
    AnimationChain start() {
        // A chain with a delegate forwards the call and builds nothing itself. It returns this in
        // both cases.
        if (delegate != null) {
            delegate.start();
        } else {
            // A new set is built on every call. The earlier set reference is replaced without
            // being cancelled.
            animatorSet = buildSet();
            animatorSet.start();
        }
        return this;
    }

    /**
     * The value is stored now and applied to every builder only when the set is built.
     */
    AnimationChain setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
        return this;
    }
}
