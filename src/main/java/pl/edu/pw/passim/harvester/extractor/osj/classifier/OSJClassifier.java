/*
 * Builds an English-to-Polish lookup of a three-level journal taxonomy from an Excel workbook, and
 * predicts a taxonomy label for free text with a saved Weka model. The constructor reads the whole
 * workbook at once. Sheet index 3 fills the translation map, and then each journal row of sheet
 * index 2 becomes a classification whose Polish names are looked up in that map; the order matters
 * because the journal pass depends on the finished map. The two getters return null for unknown
 * keys. The model is loaded only on the first classify call.
 */
package pl.edu.pw.passim.harvester.extractor.osj.classifier;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

import pl.edu.pw.passim.harvester.dataModel.OSJClassification;
import weka.classifiers.Classifier;
import weka.core.DenseInstance;
import weka.core.Instance;
import weka.core.Instances;
import weka.core.SerializationHelper;

public class OSJClassifier {
	private String xlsOSJPath;
	private String osjNBModel;
	private Classifier classifier;
	private Instances header;
	/**
	 * Keys are lowercased, trimmed titles. A later row with the same key replaces the earlier one.
	 */
	private final Map<String, OSJClassification> osjTaxonomyCacheByTitle = new HashMap<>();
	private final Map<String, OSJClassification> osjTaxonomyCacheByIssn = new HashMap<>();
	/**
	 * One map serves all three levels, keyed by the lowercased, trimmed English name. An English
	 * name that appears at two levels keeps only the Polish name written last.
	 */
	private final Map<String, String> osjTranslations = new HashMap<>();

	public OSJClassifier(String xlsOSJPath, String osjNBModel) throws Exception {
		this.osjNBModel = osjNBModel;
		this.xlsOSJPath = xlsOSJPath;
		initOSJCaches();
	}

	/**
	 * osjNBModel is a Weka classifier saved with its training header (SerializationHelper.writeAll),
	 * read on the first call. The text goes into the header's string attribute, and the label of
	 * the predicted class is returned.
	 */
	public String classify(String text) throws Exception {
		if (classifier == null) {
			Object[] model = SerializationHelper.readAll(osjNBModel);
			classifier = (Classifier) model[0];
			header = (Instances) model[1];
		}
		// An empty copy of the training header, so the new instance has the attributes the model
		// expects. DenseInstance starts with every value missing, and only string attributes
		// receive the text.
		Instances data = new Instances(header, 1);
		Instance instance = new DenseInstance(data.numAttributes());
		instance.setDataset(data);
		for (int i = 0; i < data.numAttributes(); i++) {
			if (data.attribute(i).isString()) {
				instance.setValue(i, text);
			}
		}
		// classifyInstance returns the class index as a double, and the cast turns it into an
		// index into the class labels.
		return data.classAttribute().value((int) classifier.classifyInstance(instance));
	}

	public OSJClassification getClassificationForJournalTitle(String title) {
		return osjTaxonomyCacheByTitle.get(title.toLowerCase().trim());
	}

	public OSJClassification getClassificationForJournalIssn(String issn) {
		return osjTaxonomyCacheByIssn.get(issn.trim());
	}

	private void initOSJCaches() throws Exception {

		InputStream inputStream = new FileInputStream(xlsOSJPath);

		HSSFWorkbook workbook = new HSSFWorkbook(inputStream);
		// The translation sheet must be read first, because the journal loop below calls
		// findOSJTranslation.
		Sheet translationSheet = workbook.getSheetAt(3);
		for (Row row : translationSheet) {

			// Row 0 is the header. Rows with no first cell are skipped.
			if (row.getRowNum() <= 0 || row.getCell(0) == null) {
				continue;
			}

			String enLevel0 = row.getCell(0).getStringCellValue().toLowerCase()
					.trim();
			String plLevel0 = row.getCell(1).getStringCellValue();
			osjTranslations.put(enLevel0, plLevel0);

			String enLevel1 = row.getCell(2).getStringCellValue().toLowerCase()
					.trim();
			String plLevel1 = row.getCell(3).getStringCellValue();
			osjTranslations.put(enLevel1, plLevel1);

			String enLevel2 = row.getCell(4).getStringCellValue().toLowerCase()
					.trim();
			String plLevel2 = row.getCell(5).getStringCellValue();
			osjTranslations.put(enLevel2, plLevel2);

		}

		Sheet journalClassifSheet = workbook.getSheetAt(2);
		for (Row row : journalClassifSheet) {

			if (row.getRowNum() <= 0 || row.getCell(0) == null) {
				continue;
			}

			// The English names are stored as written in the sheet, while their Polish names come
			// from the normalized lookup. A blank English name gives a null Polish name.
			String enLevel0 = row.getCell(0).getStringCellValue();
			String plLevel0 = findOSJTranslation(enLevel0);

			String enLevel1 = row.getCell(1).getStringCellValue();
			String plLevel1 = findOSJTranslation(enLevel1);

			String enLevel2 = row.getCell(2).getStringCellValue();
			String plLevel2 = findOSJTranslation(enLevel2);

			String title = row.getCell(4).getStringCellValue();
			String issn = row.getCell(5).getStringCellValue();

			OSJClassification classification = new OSJClassification(enLevel0,
					enLevel1, enLevel2, plLevel0, plLevel1, plLevel2);

			// For example, "  Acta Physica " is stored under "acta physica", so
			// getClassificationForJournalTitle("ACTA PHYSICA") finds it.
			osjTaxonomyCacheByTitle.put(title.toLowerCase().trim(),
					classification);
			osjTaxonomyCacheByIssn.put(issn.trim(), classification);
		}

	}

	private String findOSJTranslation(String enName) {

		if (StringUtils.isBlank(enName)) {
			return null;
		}

		String enNormalizedName = enName.toLowerCase().trim();

		return osjTranslations.get(enNormalizedName);
	}

}
