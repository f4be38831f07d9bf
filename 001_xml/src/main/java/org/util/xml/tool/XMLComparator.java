/*
 * Decides whether two XML documents, given as files or as strings, have the same content. Each
 * file or string overload parses both inputs with ElementParser and passes the two resulting
 * Element arrays to the array overload. That overload checks the lengths and then compares the
 * elements pair by pair through the single-element overload. The main method picks two files
 * through a Swing file dialog and prints the result.
 */
package org.util.xml.tool;

import java.io.File;
import java.io.FileInputStream;
import java.io.StringReader;

import javax.swing.JFileChooser;

import org.util.xml.element.Element;
import org.util.xml.parse.ElementParser;

/**
 * 比较两个XML内容是否相同
 *
 */
public class XMLComparator {
	/**
	 * 判断两个xml文件内容是否相同
	 * @param xmlFile1
	 * @param xmlFile2
	 * @return boolean
	 * @throws Exception
	 */
	public static boolean isSameAsXML(File xmlFile1,File xmlFile2) throws Exception{
		ElementParser parser1 = new ElementParser(new FileInputStream(xmlFile1));
		parser1.parse();
		ElementParser parser2 = new ElementParser(new FileInputStream(xmlFile2));
		parser2.parse();
		return isSameAsXML(parser1.getResult(),parser2.getResult());
	}
	
	/**
	 * 判断两个xml内容是否相同
	 * @param xml1
	 * @param xml2
	 * @return boolean
	 * @throws Exception
	 */
	public static boolean isSameAsXML(String xml1,String xml2) throws Exception{
		ElementParser parser1 = new ElementParser(new StringReader(xml1));
		parser1.parse();
		ElementParser parser2 = new ElementParser(new StringReader(xml2));
		parser2.parse();
		return isSameAsXML(parser1.getResult(),parser2.getResult());
	}
	
	
	
	/**
	 * 判断两个格式化的xml是否相同
	 * @param xml1
	 * @param xml2
	 * @return boolean
	 */
	public static boolean isSameAsXML(Element[] xml1,Element[] xml2){
		// Arrays of different lengths differ at once; otherwise elements are paired by position,
		// so the same elements in another order give false.
		if(xml1.length!=xml2.length){
			return false;
		}
		for(int i=0;i<xml1.length;i++){
			if(!isSameAsXML(xml1[i],xml2[i])){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 判断两个格式化的element是否相同
	 * @param element1
	 * @param element2
	 * @return boolean
	 */
	public static boolean isSameAsXML(Element element1,Element element2){
		// Equality rests only on the toString text, so two elements match exactly when their
		// string forms are identical.
		if(element1.toString().equals(element2.toString())){
			return true;
		}
		return false;
	}
	
	/**
	 * 比较两个xml格式化文件是否相同
	 * @param args
	 * @return void
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception{
		JFileChooser fc = new JFileChooser();//选择文件dialog  
		// One chooser serves both picks, and cancelling either dialog aborts with an exception
		// instead of comparing.
		if(fc.showOpenDialog(null)!=JFileChooser.APPROVE_OPTION) throw new Exception("canceled to select file!");
		File file1 = fc.getSelectedFile();
		
		if(fc.showOpenDialog(null)!=JFileChooser.APPROVE_OPTION) throw new Exception("canceled to select file!");
		File file2 = fc.getSelectedFile();
		
		System.out.println("file1: "+file1.getAbsolutePath());
		System.out.println("file2: "+file2.getAbsolutePath());
		
		System.out.println("file1 == file2: "+isSameAsXML(file1,file2));
	}
	
	
}
