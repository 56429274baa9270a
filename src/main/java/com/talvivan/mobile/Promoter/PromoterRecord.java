/*
 * Loads and saves one promoter record for a customer as an XML file in the folder
 * MyApp.pathOfToCore. getPromoterRecord scans that folder for matching file names and copies the
 * root element's values into a record. It also pairs each definition from
 * Definition.getDefinitions with the comment stored under that definition's code.
 * savePromoterRecord first runs checkPromoterCustomerValues and writes a file only when every
 * check passes, reporting the outcome as a ReturnValue instead of throwing.
 */
package com.talvivan.mobile.Promoter;

import com.jalvibex.core.Core.CoreLibrary;
import com.jalvibex.core.Core.MyLog;
import com.jalvibex.core.Core.XMLLibrary;
import com.jalvibex.core.Models.ReturnValue;
import com.talvivan.mobile.Models.Definition;
import com.talvivan.mobile.R;
import com.talvivan.mobile.Utilities.MyApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PromoterRecord
{
	/**
	 * One entry per definition, each carrying its comment; it must be non-null before saving or
	 * validating, because both loop over it.
	 */
	public List<Definition> definitionCommentList;
	/**
	 * Set while loading to true when the record came from a file whose name contains
	 * "T-PromoterRecord-".
	 */
	public boolean isReadOnly=false;
	public boolean isCustomer=true;

	public String customerCode="";
	public String customerName="";
	public String isThisTask="";
	public String description="";
	public String salesExecutiveCode="";
	public String salesExecutiveName="";
	public String distributorCode="";
	public String promotion="";

	CoreLibrary cl=new CoreLibrary();
	XMLLibrary xl=new XMLLibrary();

	/**
	 * A null code accepts every promoter file, so the values left behind are those of the last
	 * matching file in the listing, and File.list gives no fixed order.
	 */
	public static PromoterRecord getPromoterRecord(String _customerCode)
	{
		CoreLibrary cl=new CoreLibrary();
		PromoterRecord promoter=new PromoterRecord();
		File dir = new File(MyApp.pathOfToCore);
		String[] children = dir.list();
		if (children == null)
		{
			//There is no such folder
		}
		else
		{
			for (String filename : children)
			{
				// Both prefixes qualify: "T-PromoterRecord-C7.xml" loads as read-only and
				// "PromoterRecord-C7.xml" as editable. If both exist, the one listed later
				// overwrites the earlier.
				if( (filename.startsWith("PromoterRecord-") || filename.startsWith("T-PromoterRecord-")) && filename.contains(".xml")){
					if(_customerCode==null || filename.contains("-" + _customerCode + ".xml")){
						promoter.isReadOnly=filename.contains("T-PromoterRecord-");
						XMLLibrary xl=new XMLLibrary();
						Document doc = xl.getDomElement(MyApp.pathOfToCore + File.separator + filename);
						Element rootElement=doc.getDocumentElement();

						promoter.isCustomer=cl.getBool(xl.getValue(rootElement,"isCustomer"));
						promoter.isThisTask=xl.getValue(rootElement,"isThisTask");
						promoter.distributorCode=xl.getValue(rootElement,"distributorCode");
						promoter.customerCode=xl.getValue(rootElement,"customerCode");
						promoter.customerName=xl.getValue(rootElement,"customerName");
						promoter.description=xl.getValue(rootElement,"description");
						promoter.salesExecutiveCode=xl.getValue(rootElement,"salesExecutiveCode");
						promoter.salesExecutiveName=xl.getValue(rootElement,"salesExecutiveName");
						promoter.promotion=xl.getValue(rootElement,"promotion");

						// Each matching file gets a fresh list of new Definition objects, so a
						// later match replaces the whole list rather than merging into it.
						List<Definition> definitionComment=new ArrayList<Definition>();
						Definition defLib=new Definition();
						List<Definition> listDefinition=defLib.getDefinitions();
						for (Definition item : listDefinition)
						{
							item.definitionComment=xl.getValue(rootElement,item.definitionCode);
							definitionComment.add(item);
						}
						promoter.definitionCommentList=definitionComment;
					}
				}
			}
		}
		// A missing folder, no match, or a file without a customer code all end here with a
		// default record, which also resets isReadOnly and leaves definitionCommentList null.
		if(promoter.customerCode.isEmpty())
			promoter=new PromoterRecord();

		return promoter;
	}

	public ReturnValue savePromoterRecord()
	{
		try
		{
			ReturnValue retVal=checkPromoterCustomerValues();
			if(retVal.isSucceed)
			{
				Document doc = xl.createDocument();
				Element rootElement = xl.createElement(doc,doc, "promoterRecord");
				xl.createAttribute(doc,rootElement,"customerCode", customerCode);

				xl.createElement(doc,rootElement, "customerCode", customerCode);
				xl.createElement(doc,rootElement, "isCustomer", cl.getStr(isCustomer));
				xl.createElement(doc,rootElement, "isThisTask", isThisTask);
				xl.createElement(doc,rootElement, "customerName", customerName);
				xl.createElement(doc,rootElement, "description", description);
				xl.createElement(doc,rootElement, "distributorCode", distributorCode);
				xl.createElement(doc,rootElement, "salesExecutiveCode", salesExecutiveCode);
				xl.createElement(doc,rootElement, "salesExecutiveName", salesExecutiveName);
				xl.createElement(doc,rootElement, "promotion", promotion);

				Element definitionElements=xl.createElement(doc,rootElement,"definitions");
				for (Definition item : definitionCommentList)
				{
					xl.createElement(doc,definitionElements, item.definitionCode, item.definitionComment);
				}

				// The name is built from the customer code, so saving again for the same customer
				// targets the same name; the final true is passed through to saveDocument
				// unchanged.
				xl.saveDocument(doc,MyApp.pathOfToCore,"PromoterRecord-" + customerCode,true);
				return new ReturnValue("Completed");
			}
			else
			{
				return new ReturnValue(false,retVal.value);
			}
		}
		catch (Exception e)
		{
			// Any exception, such as one from a null definition list, becomes a failed result
			// whose text is "BUG:" followed by the stack trace.
			return new ReturnValue(false,"BUG:" + MyLog.stack2string(e));
		}
	}

	/**
	 * Fields are checked in a fixed order and the first failure's localized message is returned,
	 * so a record missing both distributor and promotion reports only the distributor. The sales
	 * executive code and name share one message, as do the customer code and name.
	 */
	protected ReturnValue checkPromoterCustomerValues()
	{
		if (distributorCode.isEmpty())
		{
			return new ReturnValue(false,cl.getStrByID(R.string.distributor_code_can_not_be_empty));
		}
		else if (salesExecutiveCode.isEmpty())
		{
			return new ReturnValue(false,cl.getStrByID(R.string.please_select_sales_executive));
		}
		else if (salesExecutiveName.isEmpty())
		{
			return new ReturnValue(false,cl.getStrByID(R.string.please_select_sales_executive));
		}
		else if (customerCode.isEmpty())
		{
			return new ReturnValue(false,cl.getStrByID(R.string.please_select_customer_or_enter_customer_name));
		}
		else if (customerName.isEmpty())
		{
			return new ReturnValue(false,cl.getStrByID(R.string.please_select_customer_or_enter_customer_name));
		}
		else if (promotion.isEmpty())
		{
			return new ReturnValue(false,cl.getStrByID(R.string.please_enter_promotion));
		}
		else
		{
			for (Definition item : definitionCommentList)
			{
				// Only definitions flagged "1" are required; an empty comment on one named "Stock"
				// yields "Stock " followed by the cannot-be-empty text.
				if (item.isMendotoryField.equals("1") && item.definitionComment.isEmpty())
				{
					return new ReturnValue(false,item.definitionName + " " + cl.getStrByID(R.string.cannot_be_empty));
				}
			}
		}
		return new ReturnValue(true,"Completed");
	}
}
