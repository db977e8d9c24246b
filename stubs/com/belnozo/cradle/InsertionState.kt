// Stand-in for the device's cradle SDK, which is not to be had: the insertion states the app names.
package com.belnozo.cradle

enum class InsertionState {
    INSERTION_UNKNOWN,
    INSERTED_CORRECTLY
}
