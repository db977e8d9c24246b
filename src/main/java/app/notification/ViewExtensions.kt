package app.notification

import android.view.View

/** Runs block each time the view is clicked. */
fun View.onClick(block: () -> Unit) = setOnClickListener { block() }
