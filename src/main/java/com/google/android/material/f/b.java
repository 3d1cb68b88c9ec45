package com.google.android.material.f;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.Log;

import androidx.annotation.RestrictTo;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.R;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.resources.TextAppearanceConfig;

/**
 * Represents a text appearance (typically defined via style attribute).
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class b {

  /** Indicates whether the font in {@link #o} has already been resolved. */
  private boolean n = false;

  /** The resource id for the font with name {@link #g}. */
  private final int m;

  /** The resolved font. */
  private Typeface o;

  /** The font family name. */
  public final String g;

  /** Indicates whether the text should be displayed in all caps or not. */
  public final boolean h;

  /** The size of the text. */
  public final float a;

  /** The ColorStateList of the text color. */
  public final ColorStateList b_3;

  /** The ColorStateList of the hint color. */
  public final ColorStateList c_3;

  /** The ColorStateList of the link color. */
  public final ColorStateList d;

  /** The text style flags (bold, italic). */
  public final int e;

  /** Selects the fallback typeface family: 1 sans serif, 2 serif, 3 monospace. */
  public final int f_3;

  /** The ColorStateList of the color to be used for the shadow. */
  public final ColorStateList i;

  /**
   * The radius of the shadow to be applied to the text, used together with {@link #i},
   * {@link #j} and {@link #k}.
   */
  public final float l;

  /** The distance in pixels along the X axis to offset the shadow. */
  public final float j;

  /** The distance in pixels along the Y axis to offset the shadow. */
  public final float k;

  public b(Context context, int id) {
    TypedArray a = context.obtainStyledAttributes(id, R.styleable.TextAppearance);
    // A missing textSize gives 0.
    this.a = a.getDimension(R.styleable.TextAppearance_android_textSize, 0F);
    this.b_3 = MaterialResources.getColorStateList(context, a, R.styleable.TextAppearance_android_textColor);
    this.c_3 =
        MaterialResources.getColorStateList(context, a, R.styleable.TextAppearance_android_textColorHint);
    this.d =
        MaterialResources.getColorStateList(context, a, R.styleable.TextAppearance_android_textColorLink);
    this.e = a.getInt(R.styleable.TextAppearance_android_textStyle, Typeface.NORMAL);
    // Defaults to 1, which selects sans serif when the fallback in a() is used.
    this.f_3 = a.getInt(R.styleable.TextAppearance_android_typeface, 1);

    // The index chosen here is used for both the resource id and the family name, so m and g come
    // from the same attribute.
    int fontFamilyIndex =
        a.hasValue(R.styleable.TextAppearance_fontFamily)
            ? R.styleable.TextAppearance_fontFamily
            : R.styleable.TextAppearance_android_fontFamily;
    // m is 0 when the attribute is not a resource reference, for example a plain family name.
    this.m = a.getResourceId(fontFamilyIndex, 0);
    this.g = a.getString(fontFamilyIndex);
    this.h = a.getBoolean(R.styleable.TextAppearance_textAllCaps, false);
    this.i =
        MaterialResources.getColorStateList(context, a, R.styleable.TextAppearance_android_shadowColor);
    this.j = a.getFloat(R.styleable.TextAppearance_android_shadowDx, 0F);
    this.k = a.getFloat(R.styleable.TextAppearance_android_shadowDy, 0F);
    this.l = a.getFloat(R.styleable.TextAppearance_android_shadowRadius, 0F);
    // Must stay last, because every field above reads from the array.
    a.recycle();
  }

  /**
   * Returns the font described by this text appearance, loading it synchronously on first use.
   */
  public Typeface a(Context context) {
    // After the first call the result is cached, including a fallback after failure, so a load is
    // never retried.
    if (n) {
      return o;
    }

    // Restricted contexts skip loading and go straight to the default typeface.
    if (!context.isRestricted()) {
      try {
        o = ResourcesCompat.getFont(context, m);
        if (o != null) {
          o = Typeface.create(o, e);
        }
      } catch (UnsupportedOperationException | Resources.NotFoundException e) {
        // Ignored; the default typeface is used instead.
      } catch (Exception e) {
        Log.d("TextAppearance", "Error loading font " + g, e);
      }
    }

    // Fills o with a default only if loading left it null.
    a();
    // Set even on failure, so the synchronous and asynchronous paths both stop trying.
    n = true;
    return o;
  }

  /**
   * Loads the font described by this text appearance, applying it to the paint and invoking the
   * callback when complete. The font is cached in {@link #o}.
   */
  public void a(
      Context context, final TextPaint textPaint, final ResourcesCompat.FontCallback callback) {
    if (n) {
      a(textPaint, o);
      return;
    }
    // Sets a default before loading begins, so callers have a usable typeface while the request is
    // pending.
    a();
    if (context.isRestricted()) {
      n = true;
      a(textPaint, o);
      return;
    }

    try {
      ResourcesCompat.getFont(
          context,
          m,
          new ResourcesCompat.FontCallback() {
            @Override
            public void onFontRetrieved(Typeface font) {
              // The cached copy gets style e applied. The paint receives the raw font, and
              // a(TextPaint, Typeface) fakes the missing style bits.
              b.this.o = Typeface.create(font, b.this.e);
              b.this.a(textPaint, font);
              // n becomes true only inside the callbacks. If the call above throws synchronously,
              // n stays false and the next call tries again.
              b.this.n = true;
              callback.onFontRetrieved(font);
            }

            @Override
            public void onFontRetrievalFailed(int reason) {
              b.this.a();
              b.this.n = true;
              callback.onFontRetrievalFailed(reason);
            }
          },
          null);
    } catch (UnsupportedOperationException | Resources.NotFoundException e) {
      // Ignored; the default typeface stays in use.
    } catch (Exception e) {
      Log.d("TextAppearance", "Error loading font " + g, e);
    }
  }

  /** Create the default typeface that will be used if a custom font cannot be loaded. */
  private void a() {
    // First tries the family name g with style e.
    if (o == null && g != null) {
      o = Typeface.create(g, e);
    }
    if (o == null) {
      // Values of f_3 outside 1 to 3 fall back to Typeface.DEFAULT.
      switch (f_3) {
        case 1:
          o = Typeface.SANS_SERIF;
          break;
        case 2:
          o = Typeface.SERIF;
          break;
        case 3:
          o = Typeface.MONOSPACE;
          break;
        default:
          o = Typeface.DEFAULT;
          break;
      }
      if (o != null) {
        o = Typeface.create(o, e);
      }
    }
  }


  /**
   * Applies the typeface first, then the text color and shadow color for the paint's current
   * drawableState.
   */
  public void b(
      Context context, TextPaint textPaint, ResourcesCompat.FontCallback callback) {
    c(context, textPaint, callback);

    final ColorStateList textColor = this.b_3;
    // Without a color list the text is black.
    textPaint.setColor(
        textColor != null
            ? textColor.getColorForState(textPaint.drawableState, textColor.getDefaultColor())
            : Color.BLACK);

    float shadowRadius = this.l;
    float shadowDx = this.j;
    float shadowDy = this.k;
    final ColorStateList shadowColor = this.i;
    // Without a shadow color list the shadow is transparent; with the default radius of 0 there is
    // no shadow layer.
    textPaint.setShadowLayer(
        shadowRadius,
        shadowDx,
        shadowDy,
        shadowColor != null
            ? shadowColor.getColorForState(textPaint.drawableState, shadowColor.getDefaultColor())
            : Color.TRANSPARENT);
  }

  /**
   * Updates the text paint object to use the specified text appearance. Invokes the callback as
   * needed if a font needs to be loaded.
   */
  public void c(Context context, TextPaint textPaint, ResourcesCompat.FontCallback callback) {
    // When fonts load synchronously the font is resolved at once and applied. Otherwise it loads
    // through the callback path.
    if (TextAppearanceConfig.shouldLoadFontSynchronously()) {
      a(textPaint, a(context));
    } else {
      a(context, textPaint, callback);
      // While the font is still loading, apply the default typeface.
      if (!n) {
        a(textPaint, o);
      }
    }
  }

  /**
   * Applies the specified typeface to the text paint. This includes setting whether or not the font
   * is fake bolded or skewed, and reapplying the text size.
   */
  public void a(TextPaint textPaint, Typeface font) {
    textPaint.setTypeface(font);
    // Only style bits that the font itself lacks are faked. For example, e = BOLD|ITALIC (3) with
    // a BOLD font (1) gives 3 & ~1 = 2, so the text is skewed -0.25 and not fake-bolded.
    int fakeStyle = e & ~font.getStyle();

    textPaint.setFakeBoldText((fakeStyle & Typeface.BOLD) != 0);
    textPaint.setTextSkewX((fakeStyle & Typeface.ITALIC) != 0 ? -0.25f : 0);

    textPaint.setTextSize(a);
  }
}
