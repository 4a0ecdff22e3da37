package app.state

class StateFlowImpl<T>(initial: T & Any) : MutableState<T> {
    // A classic "sequence lock".
    //  * Even: The state is ready to read
    //  * Odd: The state is being updated and reads should be delayed until the
    //    update is completed.
    private var sequence: Int = 0

    // The backing property of the state. By itself, it's not safe at all to
    // read/write it concurrently.
    //
    // This is stored as an `Any`, with `null` replaced by `NullMarker`, rather
    // than in some kind of `Value<T>` wrapper.
    @Volatile private var _state: Any = initial

    override fun update(value: T) {
        // Null is swapped for NullMarker so the backing field is never null and a null value still
        // compares equal to an earlier null.
        val newState = value ?: NullMarker
        var myVersion: Int
        synchronized(this) {
            // An unchanged value returns before the sequence is touched, so readers see no update.
            if (_state == newState) {
                return
            }
            _state = newState

            myVersion =
                    if (sequence and 1 != 0) {
                        // The sequence was odd, meaning that some other, older update was
                        // still ongoing. Keep it odd and leave the rest to that update.
                        sequence += 2
                        // Returning here leaves the odd-to-even flip to the first update, which
                        // sees the moved sequence in its loop.
                        return
                    } else {
                        // Increase the lock so it becomes odd.
                        sequence += 1
                        sequence
                    }
        }
        // Outside the lock: once the sequence is unchanged since our last look,
        // flip it back to even. If it moved, take the new value and check again.
        while (true) {
            // Each pass takes the lock, so an update arriving between passes can add 2 to the
            // sequence; the loop then records the new odd value and goes round again until no
            // newer update interleaves.
            synchronized(this) {
                if (sequence == myVersion) {
                    sequence++
                    return
                }
                myVersion = sequence
            }
        }
    }
}
