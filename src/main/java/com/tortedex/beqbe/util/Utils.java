package com.tortedex.beqbe.util;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class Utils {

	public static int dpToPx(Context context, int dp) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics()));
	}

	/**
	 * True si la actividad es la única que queda en su tarea (p.ej. abierta desde una notificación).
	 */
	public static boolean isLastActivity(Activity activity) {
		return activity.isTaskRoot();
	}

	/**
	 * Animación que sube la vista offset píxeles (0 la devuelve a su sitio) y la deja allí.
	 */
	public static Animation makeAnimation(View v, int offset) {
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -offset);
		animation.setDuration(200);
		animation.setFillAfter(true);
		return animation;
	}
}
