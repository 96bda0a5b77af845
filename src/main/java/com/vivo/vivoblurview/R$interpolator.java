/*
 * Holds IDs of interpolator resources, which AnimationUtils.loadInterpolator(context, id) turns
 * into Interpolator objects.
 */
package com.vivo.vivoblurview;

public final class R$interpolator {
  public static final int mtrl_fast_out_linear_in = 0x7f0c000d;

  public static final int mtrl_fast_out_slow_in = 0x7f0c000e;

  public static final int mtrl_linear = 0x7f0c000f;

  public static final int mtrl_linear_out_slow_in = 0x7f0c0010;

  private R$interpolator() {}
}
