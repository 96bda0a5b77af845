/*
 * Plain data holder for a widget preview: component name string, preview size, drag start point,
 * grid span, scale and minimum size, each with a getter and a setter. It is Java-Serializable, and
 * its Gson SerializedName keys equal the field names, so JSON uses those names.
 */
package app.drawer;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WidgetPreviewInfo implements Serializable
{

	/**
	 * Gson reads and writes this field under the given key, so renaming the Java field keeps the
	 * JSON key, while changing the annotation value means JSON written with the old key no longer
	 * fills this field.
	 */
	@SerializedName(value="componentNameStr")
	private String componentNameStr;

	@SerializedName(value="previewWidth")
	private int previewWidth;

	@SerializedName(value="previewHeight")
	private int previewHeight;

	/**
	 * Drag start point as x and y coordinates, stored as given with no range check.
	 */
	@SerializedName(value="startDragPointX")
	private int startDragPointX;

	@SerializedName(value="startDragPointY")
	private int startDragPointY;

	/**
	 * Span values are stored as given; nothing here checks that they are positive.
	 */
	@SerializedName(value="spanX")
	private int spanX;

	@SerializedName(value="spanY")
	private int spanY;

	@SerializedName(value="scale")
	private float scale;

	@SerializedName(value="minHeight")
	private int minHeight;

	@SerializedName(value="minWidth")
	private int minWidth;

	// The scale argument is stored; setScale can change it later.
	public WidgetPreviewInfo(String componentNameStr, int previewWidth, int previewHeight, int startDragPointX,
			int startDragPointY, int spanX, int spanY, float scale, int minHeight, int minWidth)
	{
		this.componentNameStr = componentNameStr;
		this.previewWidth = previewWidth;
		this.previewHeight = previewHeight;
		this.startDragPointX = startDragPointX;
		this.startDragPointY = startDragPointY;
		this.spanX = spanX;
		this.spanY = spanY;
		this.scale = scale;
		this.minHeight = minHeight;
		this.minWidth = minWidth;
	}

	public String getComponentNameStr()
	{
		return componentNameStr;
	}

	public int getMinHeight()
	{
		return minHeight;
	}

	public int getMinWidth()
	{
		return minWidth;
	}

	public int getPreviewHeight()
	{
		return previewHeight;
	}

	public int getPreviewWidth()
	{
		return previewWidth;
	}

	public float getScale()
	{
		return scale;
	}

	public int getSpanX()
	{
		return spanX;
	}

	public int getSpanY()
	{
		return spanY;
	}

	public int getStartDragPointX()
	{
		return startDragPointX;
	}

	public int getStartDragPointY()
	{
		return startDragPointY;
	}


	public void setComponentNameStr(String componentNameStr)
	{
		this.componentNameStr = componentNameStr;
	}

	public void setMinHeight(int minHeight)
	{
		this.minHeight = minHeight;
	}

	public void setMinWidth(int minWidth)
	{
		this.minWidth = minWidth;
	}

	public void setPreviewHeight(int previewHeight)
	{
		this.previewHeight = previewHeight;
	}

	public void setPreviewWidth(int previewWidth)
	{
		this.previewWidth = previewWidth;
	}

	public void setScale(float scale)
	{
		this.scale = scale;
	}

	public void setSpanX(int spanX)
	{
		this.spanX = spanX;
	}

	public void setSpanY(int spanY)
	{
		this.spanY = spanY;
	}

	public void setStartDragPointX(int startDragPointX)
	{
		this.startDragPointX = startDragPointX;
	}

	public void setStartDragPointY(int startDragPointY)
	{
		this.startDragPointY = startDragPointY;
	}

	/**
	 * The text lists every field except minHeight and minWidth, so those two do not appear in logs
	 * built from it.
	 */
	@Override
	public String toString()
	{
		return "componentNameStr: " + componentNameStr + " ,previewWidth: " + previewWidth
				+ " ,previewHeight" + previewHeight + " ,startDragPointX: " + startDragPointX
				+ " ,startDragPointY: " + startDragPointY + " ,spanX: " + spanX + " ,spanY: "
				+ spanY + " ,scale: " + scale;
	}
}
