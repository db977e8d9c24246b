// Stand-in for Material's TextInputLayout, which is not served here: a plain LinearLayout.
package com.google.android.material.textfield

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

class TextInputLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs)
