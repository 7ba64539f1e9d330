package com.drabebex.logisticscar.util;

import java.io.IOException;
import java.io.InputStream;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

/**
 * 读取Excel(.xls)表格
 */
public class ExcelOperate {

	/**
	 * Reads the first sheet of an .xls workbook. Each returned row holds the trimmed text of its
	 * cells up to the row's last filled cell, so a row may be shorter than the widest one.
	 * @param in the workbook, closed when reading ends
	 * @param ignoreRows how many leading rows (the header) to skip
	 * @return the remaining rows, top to bottom
	 * @throws IOException when the stream can't be read or is not an .xls workbook
	 */
	public static String[][] getData(InputStream in, int ignoreRows) throws IOException {
		Workbook workbook = null;
		try {
			workbook = Workbook.getWorkbook(in);
			Sheet sheet = workbook.getSheet(0);
			int rows = Math.max(sheet.getRows() - ignoreRows, 0);
			String[][] data = new String[rows][];
			for (int i = 0; i < rows; i++) {
				Cell[] cells = sheet.getRow(i + ignoreRows);
				data[i] = new String[cells.length];
				for (int j = 0; j < cells.length; j++) {
					data[i][j] = cells[j].getContents().trim();
				}
			}
			return data;
		} catch (BiffException e) {
			throw new IOException("不是有效的xls文件", e);
		} finally {
			if (workbook != null) {
				workbook.close();
			}
			in.close();
		}
	}
}
