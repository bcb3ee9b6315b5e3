/*
 * Fills a PDF form template from a map and writes the result to a file. creatPdf reads the
 * template, fills named text fields, and draws images and tables at the rectangles of other named
 * fields. It then flattens the form into an in-memory copy, which is read again page by page and
 * written to the output path with PdfCopy. main builds sample input with two text fields and one
 * two-column table and runs creatPdf on paths from the arguments or from built-in defaults.
 */
package com.libs.pdf;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfImportedPage;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/*
 * PDF一键操作类
 */
public class PDFWithTable {

    /**
     * The map may hold "datamap" (field name to text), "imgmap" (field name to image path) and
     * "list" (field name to table data); an absent key skips that step. Each name used must be a
     * field in the template, since its first position is read. I/O and document errors are
     * rethrown as RuntimeException.
     */
    public static void creatPdf(Map<String, Object> map, String templateFilePath, String outFilePath) {
        try {

            // 获取字体
            BaseFont bf = BaseFont.createFont(System.getProperty("pdf.font", "c://windows//fonts//simsun.ttc,1"), BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
            FileOutputStream out = new FileOutputStream(outFilePath);
            PdfReader reader = new PdfReader(templateFilePath);
            // The stamper writes to memory, not to the output file, because the stamped bytes are
            // read again below and copied page by page into out.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            PdfStamper stamper = new PdfStamper(reader, bos);
            // Flattening turns the filled fields into plain page content, so the output has no
            // editable fields.
            stamper.setFormFlattening(true);
            AcroFields form = stamper.getAcroFields();
            Map<String, String> datemap = (Map<String, String>) map.get("datamap");
            // 如果包含需要填写的其他字段
            if (datemap != null) {
                // Gives field appearances a font that can draw the values when a field's own font
                // cannot.
                form.addSubstitutionFont(bf);
                String key, value;
                // 遍历输入值map,并将值填入对应的表单中
                for (Iterator<String> it = datemap.keySet().iterator(); it.hasNext(); ) {
                    key = it.next();
                    value = datemap.get(key);
                    form.setField(key, value);
                }
            }
            // 如果包含需要填写签名的字段
            Map<String, String> imgmap = (Map<String, String>) map.get("imgmap");
            if (imgmap != null) {
                String key, value;
                for (Iterator<String> it = imgmap.keySet().iterator(); it.hasNext(); ) {
                    key = it.next();
                    value = imgmap.get(key);
                    // Only the first widget of a field is used, so a field placed on several pages
                    // gets its image on the first one only.
                    int pageNo = form.getFieldPositions(key).get(0).page;
                    // 获取坐标
                    Rectangle signRect = form.getFieldPositions(key).get(0).position;
                    float x = signRect.getLeft();
                    float y = signRect.getBottom();
                    //根据路径读取图片
                    Image image = Image.getInstance(value);
                    //获取图片页面
                    PdfContentByte under = stamper.getOverContent(pageNo);
                    //图片大小自适应
                    image.scaleToFit(signRect.getWidth(), signRect.getHeight());
                    //添加图片
                    image.setAbsolutePosition(x, y);
                    under.addImage(image);
                }
            }
            // 如果需要插入表格
            Map<String, List<List<String>>> listMap = (Map<String, List<List<String>>>) map.get("list");
            if (listMap != null) {
                for (Iterator<String> it = listMap.keySet().iterator(); it.hasNext(); ) {
                    String key = it.next();
                    List<List<String>> lists = listMap.get(key);
                    // 获取位置
                    int pageNo = form.getFieldPositions(key).get(0).page;
                    PdfContentByte pcb = stamper.getOverContent(pageNo);
                    // 获取坐标
                    Rectangle signRect = form.getFieldPositions(key).get(0).position;
                    // The first inner list only sets the column count; its values are not written.
                    // The second list holds all cell values row after row, so row counts cells,
                    // not rows.
                    int column = lists.get(0).size();
                    int row = lists.get(1).size();
                    PdfPTable table = new PdfPTable(column);
                    table.setSplitLate(false);
                    table.setSplitRows(true);
                    // 计算表格的宽度
                    float tatalWidth = signRect.getRight() - signRect.getLeft() - 1;
                    // 指定列宽
                    float[] width = new float[column];
                    // The first column is fixed at 60 points and the others share the rest
                    // equally; a field 301 points wide gives tatalWidth 300, so two columns get 60
                    // and 240. With one column the else branch never runs.
                    for (int i = 0; i < column; i++) {
                        if (i == 0)
                            width[i] = 60;
                        else
                            width[i] = (tatalWidth - 60) / (column - 1);
                    }
                    table.setTotalWidth(width);
                    table.setLockedWidth(true);
                    table.setKeepTogether(true);
                    table.setSplitLate(false);
                    table.setSplitRows(true);
                    Font FontProve = new Font(bf, 10, Font.NORMAL);
                    // Integer division gives the number of full rows: 98 values in 2 columns give
                    // 49 rows, and with an odd count the last value would be left out.
                    for (int i = 0; i < row / column; i++) {
                        List<String> listData = lists.get(1);
                        for (int j = 0; j < column; j++) {
                            // The cell at row i, column j sits at index column * i + j in the flat
                            // list.
                            Paragraph paragraph = new Paragraph(String.valueOf(listData.get(column * i + j)), FontProve);
                            PdfPCell cell = new PdfPCell(paragraph);
                            cell.setBorderWidth(1);
                            cell.setVerticalAlignment(Element.ALIGN_CENTER);
                            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            // Line height is 1.4 times the font size, 14 points for this 10-point
                            // font.
                            cell.setLeading(0f, 1.4f);
                            table.addCell(cell);
                        }
                    }
                    // Rows 0 to -1 means every row; the table's top-left corner is placed at the
                    // field's top-left corner and rows grow downward from there, whatever the
                    // field's height.
                    table.writeSelectedRows(0, -1, signRect.getLeft(), signRect.getTop(), pcb);
                }
            }
            stamper.setFormFlattening(true);
            // Closing the stamper completes the PDF bytes in bos; the copy below must not read bos
            // before this.
            stamper.close();
            Document doc = new Document();
            PdfCopy copy = new PdfCopy(doc, out);
            doc.open();
            // The page count comes from the template reader; stamping here only draws on existing
            // pages, so it matches the stamped copy.
            int pageNum = reader.getNumberOfPages();
            //遍历所有页面
            for (int i = 1; i <= pageNum; i++) {
                PdfImportedPage importPage = copy.getImportedPage(new PdfReader(bos.toByteArray()), i);
                copy.addPage(importPage);
            }
            doc.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (DocumentException e) {
            throw new RuntimeException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        // Paths come from the first two arguments, with fixed defaults otherwise.
        String templatePDF = args.length > 0 ? args[0] : "D:\\pcs12\\Demo薪资模板New.pdf";
        String templateResultPDF = args.length > 1 ? args[1] : "D:\\pcs12\\薪资单输出.pdf";

        //准备需要填入的表单数据
        Map<String, String> dataMap = new HashMap<>();
        // These keys must match text field names in the template.
        dataMap.put("table1Name", "table1Name标题加2021-02-22 12:12:12");
        dataMap.put("table2Name", "table2Name标题加2021-02-22 12:12:12");

        // Header list: its size, 2, sets the table's column count.
        List<String> list = new ArrayList();
        list.add("日期");
        list.add("金额");
        // Flat cell values, 98 in all, which give 49 table rows.
        List<String> list2 = new ArrayList();
        list2.add("2018-01-01");
        list2.add("100");
        list2.add("2018-01-02");
        list2.add("101");
        list2.add("2018-01-03");
        list2.add("102");
        list2.add("2018-01-04");
        list2.add("103");
        list2.add("2018-01-05");
        list2.add("104");
        list2.add("2018-01-06");
        list2.add("105");
        list2.add("2018-01-07");
        list2.add("106");
        list2.add("2018-01-08");
        list2.add("107");
        list2.add("2018-01-09");
        list2.add("108");
        list2.add("2018-01-10");
        list2.add("109");
        list2.add("2018-01-11");
        list2.add("111");
        list2.add("2018-01-12");
        list2.add("112");
        list2.add("2018-01-13");
        list2.add("113");
        list2.add("2018-01-14");
        list2.add("114");
        list2.add("2018-01-15");
        list2.add("115");
        list2.add("2018-01-16");
        list2.add("109");
        list2.add("2018-01-17");
        list2.add("109");
        list2.add("2018-01-18");
        list2.add("109");
        list2.add("2018-01-19");
        list2.add("109");
        list2.add("2018-01-20");
        list2.add("109");
        list2.add("2018-01-21");
        list2.add("109");
        list2.add("2018-01-22");
        list2.add("109");
        list2.add("2018-01-23");
        list2.add("109");
        list2.add("2018-01-24");
        list2.add("109");

        list2.add("112");
        list2.add("2018-01-13");
        list2.add("113");
        list2.add("2018-01-14");
        list2.add("114");
        list2.add("2018-01-15");
        list2.add("115");
        list2.add("2018-01-16");
        list2.add("109");
        list2.add("2018-01-17");
        list2.add("109");
        list2.add("2018-01-18");
        list2.add("109");
        list2.add("2018-01-19");
        list2.add("109");
        list2.add("2018-01-20");
        list2.add("109");
        list2.add("2018-01-21");
        list2.add("109");
        list2.add("2018-01-22");
        list2.add("109");
        list2.add("2018-01-23");
        list2.add("109");
        list2.add("2018-01-24");
        list2.add("109");

        list2.add("112");
        list2.add("2018-01-13");
        list2.add("113");
        list2.add("2018-01-14");
        list2.add("114");
        list2.add("2018-01-15");
        list2.add("115");
        list2.add("2018-01-16");
        list2.add("109");
        list2.add("2018-01-17");
        list2.add("109");
        list2.add("2018-01-18");
        list2.add("109");
        list2.add("2018-01-19");
        list2.add("109");
        list2.add("2018-01-20");
        list2.add("109");
        list2.add("2018-01-21");
        list2.add("109");
        list2.add("2018-01-22");
        list2.add("109");
        list2.add("2018-01-23");
        list2.add("109");
        list2.add("2018-01-24");
        list2.add("109");

        // Order matters: header list first, data list second.
        List<List<String>> List1 = new ArrayList<List<String>>();
        List1.add(list);
        List1.add(list2);

        Map<String, List<List<String>>> listMap = new HashMap<>();
        // 插入表格位置table1，table2的name为表格左上角的name
        listMap.put("table1", List1);
        Map<String,Object> o3 = new HashMap<>();
        o3.put("datamap",dataMap);
        o3.put("list",listMap);
        // No "imgmap" is given, so the image step is skipped.
        creatPdf(o3,templatePDF,templateResultPDF);

    }
}
