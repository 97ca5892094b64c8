/*
 * Resolves resources by name at run time instead of through compiled R constants. The id helpers
 * each pass a fixed type name to getResId, which searches the app's own package. The styleable
 * helpers read the generated R classes by reflection, so they rely on those field names surviving
 * in the shipped build.
 */
package com.elvano.yzplaysdk.util;

import android.content.Context;

import java.lang.reflect.Field;

public class ResUtil {

	/**
	 * getIdentifier returns 0 when no resource of that name and type exists, so callers must check
	 * for 0 before using the id.
	 */
	public static int getResId(Context context, String name, String rType) {
		return context.getResources().getIdentifier(name, rType,context.getPackageName());
	}

	public static int getLayoutId(Context context, String name) {
		return getResId(context, name, "layout");
	}

	public static int getViewId(Context context, String name) {
		return getResId(context, name, "id");
	}

	public static int getDrawableId(Context context, String name) {
		return getResId(context, name, "drawable");
	}

	public static int getMipmapId(Context context, String name) {
		return getResId(context, name, "mipmap");
	}

	public static int getStringId(Context context, String name) {
		return getResId(context, name, "string");
	}

	public static int getStyleId(Context context, String name) {
		return getResId(context, name, "style");
	}

	public static int getDimenId(Context context, String name) {
		return getResId(context, name, "dimen");
	}
	

	public static int getAnimId(Context context, String name) {
		return getResId(context, name, "anim");
	}


	/** 获取style数组 */
	public static int[] getStyleableIntArray(Context context, String name) {
		// Scans the public fields of R$styleable for an exact name match. Any failure, including a
		// missing class, is logged and ends in null.
		try {
			Class<?> rClass = Class.forName(context.getPackageName() + ".R$styleable");
			Field[] fields = rClass.getFields();

			for (Field field : fields) {
				if (field.getName().equals(name)) {
					return (int[]) field.get(null);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	public static boolean hasStyleable(Context context, String styleClass,String name) {
		return getStyleableFieldId(context, styleClass, name) != -1;
	}

	/** 获取 一个属性所在style数组的下标 */
	public static int getStyleableFieldId(Context context, String styleClass,
			String name) {
		String rClassName = context.getPackageName() + ".R";
		// For example, styleClass "MyView" and name "textColor" give the field "MyView_textColor",
		// which holds the attribute's index inside that styleable array.
		String fieldName = styleClass + "_" + name;
		try {
			Class<?> rClass = Class.forName(rClassName);
			Class<?>[] subClasses = rClass.getClasses();
			for (Class<?> subClass : subClasses) {
				if (subClass.getSimpleName().equals("styleable")) {
					Field[] fields = subClass.getFields();

					for (Field f : fields) {
						if (f.getName().equals(fieldName)) {
							return (Integer) f.get(null);
						}
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// -1 means no match or a reflection failure, and hasStyleable tests for exactly this
		// value.
		return -1;
	}
}
