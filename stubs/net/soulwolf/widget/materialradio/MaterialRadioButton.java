/* Replacement for material-radio's MaterialRadioButton: the framework RadioButton (checkable). */
package net.soulwolf.widget.materialradio;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class MaterialRadioButton extends RadioButton {
    public MaterialRadioButton(Context context) { super(context); }

    public MaterialRadioButton(Context context, AttributeSet attrs) { super(context, attrs); }
}
