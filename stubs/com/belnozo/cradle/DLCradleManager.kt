// Stand-in for the device's cradle SDK, which is not to be had. There is no cradle here: the state
// reported is the one last set, which is how a run or a test puts the device in or takes it out.
package com.belnozo.cradle

class DLCradleManager private constructor() {
    @Volatile
    var insertionState = InsertionState.INSERTION_UNKNOWN

    companion object {
        private val instance = DLCradleManager()

        @JvmStatic
        fun getInstance(): DLCradleManager = instance
    }
}
