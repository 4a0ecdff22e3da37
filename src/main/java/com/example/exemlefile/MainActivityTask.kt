/*
 * Packages MainActivity's two static periodic-task steps as Runnables that can be posted or
 * scheduled. The two public constructors take the same arguments in a different order, and that
 * order alone sets the branch. Period, pause and suspension values travel as Kotlin Ref boxes, so
 * tasks built from the same boxes see each other's changes.
 */
package com.example.exemlefile

import kotlin.jvm.internal.Ref

/**
 * Runnable that forwards to one of MainActivity's periodic-task steps; [branch] selects which one.
 */
class MainActivityTask private constructor(
    @JvmField val branch: Int,
    @JvmField val activity: MainActivity,
    @JvmField val period: Ref.IntRef,
    @JvmField val prevperiod: Ref.IntRef,
    @JvmField val paused: Ref.BooleanRef,
    @JvmField val paused_cnt: Ref.IntRef,
    @JvmField val suspended: Ref.BooleanRef,
) : Runnable {

    /**
     * Activity-first argument order selects branch 1, so run() calls runPeriodicTask.
     */
    constructor(
        activity: MainActivity,
        period: Ref.IntRef,
        prevperiod: Ref.IntRef,
        paused: Ref.BooleanRef,
        paused_cnt: Ref.IntRef,
        suspended: Ref.BooleanRef,
    ) : this(1, activity, period, prevperiod, paused, paused_cnt, suspended)

    /**
     * Putting period first selects branch 0, the scheduling step.
     */
    constructor(
        period: Ref.IntRef,
        prevperiod: Ref.IntRef,
        activity: MainActivity,
        paused: Ref.BooleanRef,
        paused_cnt: Ref.IntRef,
        suspended: Ref.BooleanRef,
    ) : this(0, activity, period, prevperiod, paused, paused_cnt, suspended)

    override fun run() {
        // The private primary constructor means branch is only ever 0 or 1, so the else path is
        // runPeriodicTask.
        if (branch == 0) MainActivity.schedulePeriodicTask(activity, period, prevperiod, paused, paused_cnt, suspended)
        else MainActivity.runPeriodicTask(activity, period, prevperiod, paused, paused_cnt, suspended)
    }

}
