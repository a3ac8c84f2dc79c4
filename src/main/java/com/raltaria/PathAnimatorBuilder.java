/*
 * Configures animations for a group of RichPaths inside one AnimationChain. Property methods such
 * as rotate create one ObjectAnimator per path using the current settings. Each setter stores its
 * value and also updates every animator made so far, so settings and property calls can come in
 * any order. with() adds a sibling builder with default settings to the same chain. play() starts
 * the whole chain, including those siblings.
 */
package com.raltaria;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.Interpolator;

import com.richpath.RichPath;

import java.util.ArrayList;
import java.util.List;

/**
 * These objects are used to configure and play animations.
 */
public class PathAnimatorBuilder {

    private final AnimationChain chain;
    private final RichPath[] paths;
    /**
     * getAnimators exposes this list directly, and the chain reads it when building its set.
     */
    private final List<ValueAnimator> animators = new ArrayList<>();

    /**
     * The defaults are 300 ms, no delay, RESTART mode and a repeat count of 0, so each animation
     * plays once.
     */
    private long duration = 300;
    private long startDelay = 0;
    private Interpolator interpolator;
    private int repeatMode = ValueAnimator.RESTART;
    private int repeatCount = 0;

    public PathAnimatorBuilder(AnimationChain chain, RichPath... paths) {
        this.chain = chain;
        this.paths = paths;
    }


    // Animate one or more things together
    public PathAnimatorBuilder with(RichPath... paths) {
        // The new builder starts from the defaults and does not copy this builder's settings.
        return chain.createBuilder(paths);
    }

    // Start the animation
    public AnimationChain play() {
        // Plays every builder in the chain, not only this one.
        chain.start();
        return chain;
    }

    List<ValueAnimator> getAnimators() {
        return animators;
    }

    /**
     * The setter updates both future animators, through the stored field, and existing ones,
     * through the loop.
     */
    public PathAnimatorBuilder setDuration(long duration) {
        this.duration = duration;
        for (ValueAnimator animator : animators) {
            animator.setDuration(duration);
        }
        return this;
    }

    public PathAnimatorBuilder setStartDelay(long startDelay) {
        this.startDelay = startDelay;
        for (ValueAnimator animator : animators) {
            animator.setStartDelay(startDelay);
        }
        return this;
    }

    public PathAnimatorBuilder setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        for (ValueAnimator animator : animators) {
            animator.setInterpolator(interpolator);
        }
        return this;
    }

    public PathAnimatorBuilder setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
        for (ValueAnimator animator : animators) {
            animator.setRepeatMode(repeatMode);
        }
        return this;
    }

    public PathAnimatorBuilder setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
        for (ValueAnimator animator : animators) {
            animator.setRepeatCount(repeatCount);
        }
        return this;
    }

    /**
     * This sets the count on the chain, which overrides every builder in it at start. For example,
     * repeat(2) makes each animator run three times in total.
     */
    public PathAnimatorBuilder repeat(int count) {
        chain.setRepeatCount(count);
        return this;
    }

    /**
     * Every path gets its own animator with the same values, so rotate(0, 90) on two paths creates
     * two animators.
     */
    private void animateProperty(String propertyName, float... values) {
        for (RichPath path : paths) {
            ObjectAnimator propertyAnim = ObjectAnimator.ofFloat(path,
                    propertyName, values);
            configure(propertyAnim, path);
        }
    }

    private void configure(ValueAnimator newAnimator, RichPath path) {
        // A null path adds no animator, so it never joins the set.
        if (path == null) {
            return;
        }

        newAnimator.setDuration(duration);
        newAnimator.setStartDelay(startDelay);
        newAnimator.setRepeatMode(repeatMode);
        newAnimator.setRepeatCount(repeatCount);
        if (interpolator != null) {
            newAnimator.setInterpolator(interpolator);
        }

        animators.add(newAnimator);
    }

    public PathAnimatorBuilder rotate(float... degrees) {
        // ObjectAnimator drives the "rotation" property through RichPath's matching setter. If
        // only one value is given, the path's current rotation is used as the starting value.
        animateProperty("rotation", degrees);
        return this;
    }
}
