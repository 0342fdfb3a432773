/*
 * Expression parser contract: configure delimiters, quotes, brackets and operations first, then
 * ParseSentence turns a string into one expression tree or throws.
 */
package com.weltabex.db.binary;

public interface IExpParser {
	public boolean setDelimiters(String szDelimiters);
	public boolean setSkipDelimiters(String szDelimiters);
	public boolean addQuotes(char chLQuote, char chRQuote); 
	public boolean addBrackets(char chLBracket, char chRBracket);
	public boolean addOperation
	(
		String szName,           
		byte nOpID,            
		byte nArguments,       
		byte nPriority,        
		boolean bFunction,     
		boolean bUsedAsDelimiter
	);

	public IExpElement ParseSentence(String szIn) throws Exception;
}
