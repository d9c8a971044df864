/*
 * Arranges a container's children in a grid of rows and columns, with optional per-widget
 * constraints giving a start cell, a span and insets. Each public entry point builds a fresh
 * GGridData: getLayoutMap first assigns widgets to cells in a matrix of widget lists, then
 * loadWidgetsPreferedDim measures column widths and row heights from preferred sizes, which
 * layoutContainer uses to set bounds and calPreferedDim sums into a preferred size. Between calls
 * only the configured row and column counts and the constraints table are kept.
 */
package com.tordetix.core.gui.Layout;

import com.tordetix.core.gui.GContainer;
import com.tordetix.core.gui.GWidget;
import com.tordetix.core.gui.Utility.GDimension;
import com.tordetix.core.util.MathUtil;

import java.util.Hashtable;
import java.util.Vector;

public class GAdvGridLayout extends GLayout
{
  /**
   * Configured grid size; 0 in either field means that count is derived from the child count in
   * getLayoutMap.
   */
  private int rows;
  private int cols;
  /**
   * Maps each widget to its GGridConstraints; widgets missing from it are auto-placed one cell
   * each.
   */
  private Hashtable widgetConstraints;

  public GAdvGridLayout()
  {
    this.widgetConstraints = new Hashtable();

    this.cols = 0;
    this.rows = 0;
  }

  public GAdvGridLayout(int cols, int rows)
  {
    this.widgetConstraints = new Hashtable();

    this.cols = cols;
    this.rows = rows;
  }

  public void layoutContainer(GContainer container)
  {
    int cInsetLeft = container.getInsetLeft();
    int cInsetRight = container.getInsetRight();
    int cInsetTop = container.getInsetTop();
    int cInsetBottom = container.getInsetBottom();

    int cBorderLeft = container.getBorderLeft();
    int cBorderTop = container.getBorderTop();
    int cBorderRight = container.getBorderRight();
    int cBorderBottom = container.getBorderBottom();

    container.getContentArea(GWidget.bufConArea);

    GGridData gridData = new GGridData();
    getLayoutMap(gridData, container);
    loadWidgetsPreferedDim(gridData, container);
    int maxWidth = cInsetLeft + cInsetRight + cBorderLeft + cBorderRight;
    int maxHeight = cInsetTop + cInsetBottom + cBorderTop + cBorderBottom;

    for (int i = 0; i < gridData.cols; i++) {
      if (i > 0) maxWidth += getHGap();
      maxWidth += gridData.colsW[i];
    }
    for (int i = 0; i < gridData.rows; i++) {
      if (i > 0) maxHeight += getVGap();
      maxHeight += gridData.rowsH[i];
    }

    int y = 0;
    // tx and ty clamp the content-area origin to at least 0; with the later minus bufConArea term
    // this cancels a non-negative origin and shifts by a negative one, e.g. bufConArea.x 4 gives
    // x+insetLeft while -3 gives x+insetLeft+3.
    int ty = y;
    if (ty < GWidget.bufConArea.y) ty = GWidget.bufConArea.y;

    int x = 0;
    int tx = x;
    if (tx < GWidget.bufConArea.x) tx = GWidget.bufConArea.x;

    y = 0;
    // x and y are the running top-left offsets of the current cell; each column adds its width
    // plus hGap, each row its height plus vGap.
    for (int i = 0; i < gridData.rows; i++) {
      x = 0;
      Vector arrayX = (Vector)gridData.widgetCellMatrix.elementAt(i);
      for (int j = 0; j < gridData.cols; j++) {
        Vector arrayWidget = (Vector)arrayX.elementAt(j);

        for (int k = 0; k < arrayWidget.size(); k++)
        {
          GWidget widget = (GWidget)arrayWidget.elementAt(k);
          GGridConstraints constrain = getConstraints(widget);

          // A widget without constraints occupies exactly its cell (j, i) with no insets.
          if (constrain == null)
          {
            constrain = new GGridConstraints((short)j, (short)i, (short)1, (short)1, (short)0, (short)0, (short)0, (short)0);
          }

          // a spanning widget is placed only from its top-left cell
          if ((constrain.gridX != j) || (constrain.gridY != i))
          {
            continue;
          }
          // Available space is the spanned column widths and row heights plus the gaps between
          // them, e.g. columns of 40 and 30 with hGap 4 give 74.
          int availW = 0; int availH = 0;
          int ixStart = j; int ixEnd = j + constrain.gridWidth;
          int iyStart = i; int iyEnd = i + constrain.gridHeight;
          for (int ix = ixStart; ix < ixEnd; ix++) {
            if (ix > ixStart) { availW += getHGap(); }
            availW += gridData.colsW[ix];
          }
          for (int iy = iyStart; iy < iyEnd; iy++) {
            if (iy > iyStart) { availH += getVGap(); }
            availH += gridData.rowsH[iy];
          }

          // The preferred size is only shrunk, never stretched: overflow of size plus insets
          // beyond the available space is subtracted and the result floored at 0, e.g. available
          // 50, width 45, insets 5+5 gives 40. This alters the GDimension held in widgetDimension.
          GDimension prefDim = (GDimension)gridData.widgetDimension.get(widget);
          int difWidth = availW - (prefDim.width + constrain.insetLeft + constrain.insetRight);
          if (difWidth < 0) prefDim.width += difWidth;
          if (prefDim.width < 0) prefDim.width = 0;

          int difHeight = availH - (prefDim.height + constrain.insetTop + constrain.insetBottom);
          if (difHeight < 0) prefDim.height += difHeight;
          if (prefDim.height < 0) prefDim.height = 0;

          widget.setBound(x + tx + constrain.insetLeft - GWidget.bufConArea.x, y + ty + constrain.insetTop - GWidget.bufConArea.y, 
            prefDim.width, prefDim.height);
        }

        x += gridData.colsW[j] + getHGap();
      }
      y += gridData.rowsH[i] + getVGap();
    }
  }

  /**
   * Builds and measures the grid as layoutContainer does, then returns the summed size without
   * placing anything.
   */
  public GDimension getPreferedSize(GContainer container) {
    GGridData gridData = new GGridData();
    getLayoutMap(gridData, container);

    loadWidgetsPreferedDim(gridData, container);
    return calPreferedDim(gridData, container);
  }

  public void removeLayoutWidget(GWidget widget)
  {
  }
  public void setRows(int rows) {
    this.rows = rows;
  }
  public void setCols(int cols) {
    this.cols = cols;
  }

  public int getRows() {
    return this.rows;
  }
  public int getCols() {
    return this.cols;
  }

  /**
   * If any argument is -1 all the other values are discarded and the no-argument constraints are
   * stored; otherwise each value is narrowed to short.
   */
  public void CreateConstraint(GWidget widget, int gridX, int gridY, int gridWidth, int gridHeight, int insetLeft, int insetTop, int insetRight, int insetBottom)
  {
    GGridConstraints mConstrains;
    if ((gridX == -1) || (gridY == -1) || (gridWidth == -1) || (gridHeight == -1) || (insetLeft == -1) || (insetTop == -1) || (insetRight == -1) || (insetBottom == -1))
    {
      mConstrains = new GGridConstraints();
    } else {
      mConstrains = new GGridConstraints((short)gridX, (short)gridY, (short)gridWidth, (short)gridHeight, (short)insetLeft, (short)insetTop, (short)insetRight, (short)insetBottom);
    }

    setConstraints(widget, mConstrains);
  }

  /**
   * A null constraints object leaves any existing entry in place; removeConstrains is what deletes
   * one.
   */
  public void setConstraints(GWidget widget, GGridConstraints constraints)
  {
    if (constraints != null)
      this.widgetConstraints.put(widget, constraints);
  }

  private GGridConstraints getConstraints(GWidget widget)
  {
    return (GGridConstraints)this.widgetConstraints.get(widget);
  }

  public void removeConstrains(GWidget widget)
  {
    this.widgetConstraints.remove(widget);
  }

  /**
   * With no children the grid has no cells: rows and cols are 0 and the cell matrix null.
   */
  private void getLayoutMap(GGridData gridData, GContainer container) {
    int childrenCnt = container.getChildrenCount();

    if (childrenCnt == 0)
    {
      gridData.rows = 0;
      gridData.cols = 0;

      gridData.widgetCellMatrix = null;
    }
    else {
      // With both counts 0, rows and cols start at the truncated MathUtil.sqrt of the child count
      // and rows grows until rows*cols covers every child, so 7 children with a result of 2 give 4
      // rows by 2 columns; with only rows 0 it is the ceiling of children over cols (7 over 3
      // gives 3), and with only cols 0 the ceiling of children over rows.
      int rows = this.rows;
      int cols = this.cols;
      if ((this.rows == 0) && (this.cols == 0)) {
        rows = cols = (int)MathUtil.sqrt(childrenCnt);
        if (rows * cols < childrenCnt) {
          while (rows * cols < childrenCnt) {
            rows++;
          }
        }
      }
      else if (this.rows == 0) {
        if (childrenCnt % cols != 0)
          rows = childrenCnt / cols + 1;
        else
          rows = childrenCnt / cols;
      }
      else if (this.cols == 0) {
        if (childrenCnt % rows != 0)
          cols = childrenCnt / rows + 1;
        else {
          cols = childrenCnt / rows;
        }
      }

      Vector arrayY = new Vector(4);

      // Each constrained widget is added to every cell of its span, growing the row list and the
      // spanned rows as needed, so several widgets may share a cell.
      for (int i = 0; i < childrenCnt; i++) {
        GWidget widget = container.getChildWidgetAt(i);

        GGridConstraints constrain = getConstraints(widget);
        if (constrain != null) {
          int lastRow = constrain.gridY + constrain.gridHeight;
          int lastCol = constrain.gridX + constrain.gridWidth;

          ensureCapacity(arrayY, lastRow);

          for (int y = constrain.gridY; y < lastRow; y++) {
            Vector arrayX = (Vector)arrayY.elementAt(y);

            ensureCapacity(arrayX, lastCol);

            for (int x = constrain.gridX; x < lastCol; x++) {
              Vector arrayWidget = (Vector)arrayX.elementAt(x);
              arrayWidget.addElement(widget);
            }
          }
        }
      }

      // widgets without constraints go into the next free cell, row by row
      int currentCol = 0;
      // The cursor only moves forward, so each unconstrained widget lands after the previous one,
      // skipping cells filled by constrained widgets, and rows past the computed count are added
      // when needed.
      int currentRow = 0;
      for (int i = 0; i < childrenCnt; i++) {
        GWidget widget = container.getChildWidgetAt(i);

        if (getConstraints(widget) == null)
        {
          boolean flag = false;
          while (!flag) {
            ensureCapacity(arrayY, currentRow + 1);
            Vector arrayX = (Vector)arrayY.elementAt(currentRow);
            ensureCapacity(arrayX, cols);

            while (currentCol < cols) {
              Vector arrayWidget = (Vector)arrayX.elementAt(currentCol);
              if (arrayWidget.size() == 0) {
                arrayWidget.addElement(widget);
                flag = true;
                currentCol++;
                break;
              }
              currentCol++;
            }
            if (currentCol == cols) {
              currentCol = 0;
              currentRow++;
            }
          }
        }
      }

      // Pads the matrix so every cell within rows by cols is a Vector, letting later loops cast
      // without a null check; only those first rows by cols cells are measured and placed.
      int size = arrayY.size();

      if (size < rows) {
        ensureCapacity(arrayY, rows);
      }
      for (int i = 0; i < rows; i++) {
        Vector arrayX = (Vector)arrayY.elementAt(i);

        if (arrayX.size() < cols) {
          ensureCapacity(arrayX, cols);
        }
      }

      gridData.rows = (short)rows;
      gridData.cols = (short)cols;

      gridData.widgetCellMatrix = arrayY;
    }
  }

  /**
   * Stores each child's preferred GDimension, then sets each column width and row height to the
   * largest share any widget in it needs; columns or rows with no widgets stay 0.
   */
  private void loadWidgetsPreferedDim(GGridData gridData, GContainer container) {
    int cnt = container.getChildrenCount();

    Hashtable dim = new Hashtable();
    for (int i = 0; i < cnt; i++) {
      GWidget widget = container.getChildWidgetAt(i);
      GDimension preSize = widget.getPreferedDimension();

      dim.put(widget, preSize);
    }

    short[] maxH = new short[gridData.rows];
    short[] maxW = new short[gridData.cols];

    for (int i = 0; i < gridData.rows; i++) {
      for (int j = 0; j < gridData.cols; j++) {
        Vector widgetVecX = (Vector)gridData.widgetCellMatrix.elementAt(i);
        Vector widgetVec = (Vector)widgetVecX.elementAt(j);

        int sizeHere = widgetVec.size();

        for (int k = 0; k < sizeHere; k++) {
          GWidget widget = (GWidget)widgetVec.elementAt(k);
          GDimension dimen = (GDimension)dim.get(widget);
          GGridConstraints constrain = getConstraints(widget);
          int extraWidth = 0;
          int extraHeight = 0;

          if (constrain != null) {
            extraWidth = constrain.insetLeft + constrain.insetRight;
            extraHeight = constrain.insetBottom + constrain.insetTop;
          }

          int w = dimen.width + extraWidth;
          int h = dimen.height + extraHeight;

          if (constrain != null) {
            // A spanning widget's size plus insets is split evenly with integer division, and
            // every cell other than its origin also subtracts both gaps, e.g. width 100 over 2
            // columns with hGap 4 asks 50 of the first column and 46 of the second.
            w /= constrain.gridWidth;
            h /= constrain.gridHeight;

            if ((constrain.gridX != j) || (constrain.gridY != i)) {
              w -= getHGap();
              h -= getVGap();
            }
          }

          if (w > maxW[j]) {
            maxW[j] = (short)w;
          }
          if (h > maxH[i])
            maxH[i] = (short)h;
        }
      }
    }
    gridData.widgetDimension = dim;

    gridData.colsW = maxW;
    gridData.rowsH = maxH;
  }

  /**
   * Needs rowsH and colsW from loadWidgetsPreferedDim; adds the container's insets and borders and
   * one gap between adjacent rows or columns, e.g. rows of 20, 30 and 10 with vGap 2 and 6 of
   * insets and borders give height 70.
   */
  private GDimension calPreferedDim(GGridData gridData, GContainer container)
  {
    GDimension retDim = gridData.getDimension();

    retDim.width += container.vmData[GWidget.GW_INSETLEFT] + container.vmData[GWidget.GW_INSETRIGHT] + container.vmData[GWidget.GW_BORDERLEFT] + container.vmData[GWidget.GW_BORDERRIGHT];

    retDim.height += container.vmData[GWidget.GW_INSETTOP] + container.vmData[GWidget.GW_INSETBOTTOM] + container.vmData[GWidget.GW_BORDERTOP] + container.vmData[GWidget.GW_BORDERBOTTOM];

    for (int i = 0; i < gridData.rows; i++) {
      if (i > 0) retDim.height += this.vGap;
    }
    for (int j = 0; j < gridData.cols; j++) {
      if (j > 0) retDim.width += this.hGap;
    }
    return retDim;
  }

  /**
   * Appends new empty Vectors until the list holds size elements; never shrinks and ignores null,
   * which keeps every slot a Vector.
   */
  private void ensureCapacity(Vector vec, int size) {
    if ((vec != null) && (vec.size() < size)) {
      int oldSize = vec.size();
      vec.ensureCapacity(size);

      for (int i = oldSize; i < size; i++) {
        Vector element = new Vector();
        vec.addElement(element);
      }
    }
  }

  /**
   * Returns {I_GRID, child count, rows, cols, cell array}, or null when there are no children
   * or the grid is empty.
   */
  public Object[] getLayoutedWidgets(GContainer container)
  {
    int widgetCnt = container.getChildrenCount();

    if (widgetCnt <= 0) return null;

    GGridData gridData = new GGridData();
    getLayoutMap(gridData, container);

    if ((gridData.rows <= 0) || (gridData.cols <= 0)) {
      return null;
    }
    // Cells are stored row-major at cols*i+j; a cell holding several widgets keeps the vmData of
    // the last one listed and an empty cell stays null.
    int elementsCnt = gridData.rows * gridData.cols;

    Object[] widgetContainer = new Object[5];

    widgetContainer[0] = new Integer(I_GRID);
    widgetContainer[1] = new Integer(widgetCnt);
    widgetContainer[2] = new Integer(gridData.rows);
    widgetContainer[3] = new Integer(gridData.cols);

    Object[] widgetMatrix = new Object[elementsCnt];
    widgetContainer[4] = widgetMatrix;

    for (int i = 0; i < widgetMatrix.length; i++) {
      widgetMatrix[i] = null;
    }
    for (int i = 0; i < gridData.rows; i++) {
      Vector rowCells = (Vector)gridData.widgetCellMatrix.elementAt(i);

      for (int j = 0; j < gridData.cols; j++) {
        Vector cellWidgets = (Vector)rowCells.elementAt(j);
        int size = cellWidgets.size();

        for (int k = 0; k < size; k++) {
          GWidget gridWidget = (GWidget)cellWidgets.elementAt(k);

          widgetMatrix[(gridData.cols * i + j)] = gridWidget.vmData;
        }
      }
    }

    return widgetContainer;
  }

  /**
   * Per-call working data: the widget-to-preferred-size table, the matrix of row Vectors of cell
   * Vectors of widgets, and the measured row heights and column widths.
   */
  class GGridData
  {
    public short rows = 0;
    public short cols = 0;

    public short[] rowsH = null;
    public short[] colsW = null;

    Hashtable widgetDimension = null;

    Vector widgetCellMatrix = null;

    GGridData()
    {
    }

    /**
     * Sums row heights and column widths only; gaps, insets and borders are added by
     * calPreferedDim.
     */
    public GDimension getDimension()
    {
      GDimension retDim = new GDimension();

      int i;
      for (i = 0; i < this.rowsH.length; i++) {
        retDim.height += this.rowsH[i];
      }
      for (i = 0; i < this.colsW.length; i++) {
        retDim.width += this.colsW[i];
      }
      return retDim;
    }
  }

  /**
   * A non-static inner class, so code outside needs an enclosing GAdvGridLayout instance to create
   * one.
   */
  public class GGridConstraints
  {
    public short gridX;
    public short gridY;
    public short gridWidth;
    public short gridHeight;
    public short insetLeft;
    public short insetTop;
    public short insetRight;
    public short insetBottom;

    /**
     * Marks the cell and span as unset with -1 and zeroes the insets.
     */
    public GGridConstraints()
    {
      this.gridX = (this.gridY = this.gridWidth = this.gridHeight = -1);
      this.insetLeft = (this.insetRight = this.insetTop = this.insetBottom = 0);
    }

    public GGridConstraints(short gridX, short gridY, short gridWidth, short gridHeight, short insetLeft, short insetTop, short insetRight, short insetBottom)
    {
      this.gridX = gridX;
      this.gridY = gridY;
      this.gridWidth = gridWidth;
      this.gridHeight = gridHeight;

      this.insetLeft = insetLeft;
      this.insetTop = insetTop;
      this.insetRight = insetRight;
      this.insetBottom = insetBottom;
    }
  }
}
