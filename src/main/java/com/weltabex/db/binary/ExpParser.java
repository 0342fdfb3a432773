/*
 * Splits a string into tokens with configurable delimiters, quotes, brackets and named operations,
 * then folds the flat token list into an ExpElement tree. ParseSentence places every token under a
 * temporary root, re-sorts the registered operations by priority, and calls makeTree. makeTree
 * first turns each bracket pair into a subtree, then attaches unary operators, then binary ones,
 * starting with the lowest priority value. setDelimiters replaces the whole delimiter set,
 * dropping characters added by addQuotes, addBrackets and addOperation, so it must be called
 * before them.
 */
package com.weltabex.db.binary;

import java.util.Vector;

public class ExpParser implements IExpParser {
	private String m_sDelimiters;
	private String m_sSkipDelimiters;
	private String m_sLQuotes;
	private String m_sRQuotes;
	private String m_sLBrackets;
	private String m_sRBrackets;
	private String m_sParsString;
	private Vector m_arOperations;

	public ExpParser()
	{
		m_sDelimiters = "";
		m_sSkipDelimiters = "";
		m_sLQuotes = "";
		m_sRQuotes = "";
		m_sLBrackets = "";
		m_sRBrackets = "";
		m_sParsString = "";
		m_arOperations = new Vector();
	}

	public boolean setDelimiters(String szDelimiters)
	{
		m_sDelimiters = szDelimiters;
		return true;
	}

	public boolean setSkipDelimiters(String szDelimiters)
	{
		m_sSkipDelimiters = szDelimiters;
		return true;
	}

	public boolean addQuotes(char chLQuote, char chRQuote)
	{
		m_sLQuotes = m_sLQuotes+chLQuote;
		m_sRQuotes = m_sRQuotes+chRQuote;
		addDelimiterSymbol(chLQuote);
		addDelimiterSymbol(chRQuote);
		return true;
	}

	public boolean addBrackets(char chLBracket, char chRBracket)
	{
		m_sLBrackets = m_sLBrackets+chLBracket;
		m_sRBrackets = m_sRBrackets+chRBracket;
		addDelimiterSymbol(chLBracket);
		addDelimiterSymbol(chRBracket);
		return true;
	}

/*****************************************************************************************************
  + Put an operation in a list
  + in:
  +   szName                - operation name
  +   nOpID                 - operation ID, returned by IExpElement::GetOpCode
  +   nArguments            - number of arguments (1 or 2)
  +   nPriority
  +   bFunction             - indicate if operation should be interpreted as function 
  +                           (SIN, COS, user-defined function, etc )
  +   bUsedAsDelimiter      - the first character of the name is added to the delimiters
*****************************************************************************************************/
	public boolean addOperation(String szName,
				                byte nOpID,
								byte nArguments,
								byte nPriority,
								boolean bFunction,
								boolean bUsedAsDelimiter)
	{
		// Empty names and argument counts outside 1..2 are refused.
		if( szName.length() == 0 || nArguments < 1 || nArguments > 2 ) return false;

		TokenInfo op = new TokenInfo();
		op.m_sName = szName;
		op.m_nOpID = nOpID;
		op.m_nArguments = nArguments;
		op.m_nPriority = nPriority;
		op.m_bFunction = bFunction;
		op.m_bUsedAsDelimiter = bUsedAsDelimiter;
		m_arOperations.addElement(op);
		// Only the first character becomes a delimiter, so for ">=" a plain token ends at '>' and
		// parseReserved then matches the full name.
		if( bUsedAsDelimiter ) addDelimiterSymbol(szName.charAt(0));
		return true;
	}
	public IExpElement ParseSentence(String szIn) throws Exception
	{
		String[] s = new String[1];
		s[0] = "";
		int[] nOp = new int[1];
		int[] p = new int[1];
		p[0] =0;
		ExpElement pExp    = new ExpElement();
		
		m_sParsString = szIn;

		// Parsing stops at the end of the input or at the first position where no token can be
		// read; any text after that point is ignored.
		while( parseToken(p, s) )
		{
			ExpElement pExpNode = new ExpElement();
			// Names of registered operations become operator nodes, and everything else becomes an
			// operand node that keeps its text, including the quotes around a quoted string.
			if( findOperation(s[0], nOp) )
			{
				pExpNode.init((TokenInfo)m_arOperations.elementAt(nOp[0]));
			} 
			else
			{
				pExpNode.init(new TokenInfo(s[0]));
			}
			pExp.m_arSub.addElement(pExpNode);
		}

		// sort operations by ascending priority
		Vector vTemp = new Vector(); 
		// Selection sort by ascending priority; because the test is <=, operations with equal
		// priority are picked last-first, which reverses their order.
		while( m_arOperations.size() != 0)
		{
			int iMin = 256; 
			int indexMin = 0;
			for( int i=0; i < m_arOperations.size(); i++)
			{
				TokenInfo tInfo = (TokenInfo)m_arOperations.elementAt(i);
				if( tInfo.m_nPriority <= iMin ) 
				{
					iMin = tInfo.m_nPriority;
					indexMin = i;
				}
			}
			vTemp.addElement(m_arOperations.elementAt(indexMin));
			m_arOperations.removeElementAt(indexMin);
		}
		
		m_arOperations = vTemp;
		makeTree(pExp);

		// Exactly one valid node must remain after folding; for example, "a b" with no operator
		// between them leaves two nodes and throws.
		if( !pExp.isValid() || pExp.m_arSub.size() != 1 ) throw new Exception("Invalid expression");
		IExpElement ppExpElement = (IExpElement)pExp.m_arSub.elementAt(0);
		// Removing the node from the temporary root detaches the result before it is returned.
		pExp.m_arSub.removeElementAt(0);
		return ppExpElement;
	}
	
	private void addDelimiterSymbol(char ch)
	{if( m_sDelimiters.indexOf(ch) == -1 ) m_sDelimiters = m_sDelimiters+ch;}

	private boolean isDelimiter(char ch)
	{return ( ch != '\0' && ( isSkipDelimiter(ch) || m_sDelimiters.indexOf(ch) != -1 ) );}

	private boolean isSkipDelimiter(char ch)
	{return ( ch != '\0' && m_sSkipDelimiters.indexOf(ch) != -1 );}

	/**
	 * Left and right quotes are paired by index in two parallel strings; the pair found is
	 * returned through one-element arrays.
	 */
	private boolean isQuote(char ch, char[] chLQuote, char[] chRQuote)
	{
		for( int i = 0; i < m_sLQuotes.length(); i++ )
		{
			if( ch == m_sLQuotes.charAt(i) )
			{
				chLQuote[0] = ch;
				chRQuote[0] = m_sRQuotes.charAt(i);
				return true;
			}
		}
		return false;
	}

	private boolean isBracket(char ch, char[] chLBracket, char[] chRBracket)
	{
		for( int i = 0; i < m_sLBrackets.length(); i++ )
		{
			if( m_sLBrackets.charAt(i) == ch )
			{
				chLBracket[0] = ch;
				chRBracket[0] = m_sRBrackets.charAt(i);
				return true;
			}
		}
		return false;
	}

	private void trimDelimiters(int[] pch)
	{
		while( pch[0] < m_sParsString.length() && isSkipDelimiter(m_sParsString.charAt(pch[0])) ) pch[0]++;
	}

	/**
	 * Any bracket at the position is collected first, and then the longest delimiter-flagged
	 * operation name matching there wins, with a later one winning a tie of equal length. For
	 * example, with "<" and "<=" registered, "<=5" yields "<=". The position advances by the
	 * length of the match.
	 */
	private boolean parseReserved(int[] pch, String[] s)
	{
		
		s[0] = "";
		int i;
		for( i = 0; i < m_sLBrackets.length(); i++ )
		{
			if( m_sLBrackets.charAt(i) == m_sParsString.charAt(pch[0]) ||
		                    m_sRBrackets.charAt(i) == m_sParsString.charAt(pch[0]) )
			{
					s[0] = s[0]+m_sParsString.charAt(pch[0]);
			}
		}
		
		for( i = 0; i < m_arOperations.size(); i++ )
		{
			if( ((TokenInfo)m_arOperations.elementAt(i)).m_bUsedAsDelimiter )
			{
				int nLen = ((TokenInfo)m_arOperations.elementAt(i)).m_sName.length();
				TokenInfo tempIinfo = (TokenInfo)m_arOperations.elementAt(i);
				// A name that would run past the end is compared as an empty string, which cannot
				// equal a non-empty name.
				if( pch[0]+nLen > m_sParsString.length() ) nLen = 0;
				if( m_sParsString.substring(pch[0], pch[0]+nLen).compareTo(tempIinfo.m_sName) == 0 &&
					nLen >= s[0].length() )
				{
					s[0] = ((TokenInfo)m_arOperations.elementAt(i)).m_sName;
				}
			}
		}
		pch[0] += s[0].length();
		return ( !s[0].equals("") );
	}
	private boolean parseString(int[] pch, String[] s)
	{
		char[] chLQuote = new char[1]; 
		char[] chRQuote = new char[1];
		// The token keeps both quotes, and a backslash directly before the closing quote makes
		// that quote part of the string.
		if( !isQuote(m_sParsString.charAt(pch[0]), chLQuote, chRQuote) ) return false;

		int p = pch[0]+1;
		while( m_sParsString.charAt(p) != '\0' )
		{
			if( m_sParsString.charAt(p) == '\\' && m_sParsString.charAt(p+1) == chRQuote[0] )
			{
				p+=2;
				continue;
			}
			if( m_sParsString.charAt(p) == chRQuote[0] )
			{
				s[0] = m_sParsString.substring(pch[0], ++p);
				pch[0] = p;
				return true;
			}
			p++;
		}
		return false;
	}

	/**
	 * The order of checks is skip delimiters, then a quoted string, then a reserved bracket or
	 * operator, then a run of non-delimiter characters.
	 */
	private boolean parseToken(int[] pch, String[] s)
	{
		if( pch[0] >= m_sParsString.length() ) return false;
		trimDelimiters(pch);
		if( pch[0] >= m_sParsString.length() ) return false;
		if( parseString(pch, s) ) return true;
		if( parseReserved(pch, s) ) return true;

		int p;
		for( p = pch[0]; p < m_sParsString.length() && !isDelimiter(m_sParsString.charAt(p)); p++ );
		// A delimiter that matched none of the earlier cases, such as a stray right quote, yields
		// no token and ends parsing.
		if( p == pch[0] ) return false;
		s[0] = m_sParsString.substring(pch[0], p);
		pch[0] = p;
		return true;
	}

	private boolean findOperation(String szOp, int[] n)
	{
		for( n[0] = 0; n[0] < m_arOperations.size(); n[0]++ )
			if( ((TokenInfo)m_arOperations.elementAt(n[0])).m_sName.equals(szOp) ) return true;

		return false;
	}

	/**
	 * For each left bracket node, this scans right for the matching right bracket, counting nested
	 * left brackets of the same kind. It moves the nodes in between under the left bracket node,
	 * drops the right bracket, and folds the bracket node recursively. For example, "( a + b ) *
	 * c" becomes [( , *, c] with "(" holding "+".
	 */
	private void collapseBrackets(ExpElement p) throws Exception
	{
		Vector arSub = p.m_arSub;
		
		char[] chLBracket = new char[1];
		char[] chRBracket = new char[1];
		int nSkip = 0;
		boolean bFound;
		for( int i = 0; i < arSub.size(); i++ )
		{
			String sOpName = ((ExpElement)arSub.elementAt(i)).GetExpName();
			if( sOpName.length() == 1 && isBracket(sOpName.charAt(0), chLBracket,  chRBracket) )
			{
				bFound = false;
				for( int n = i+1; n < arSub.size(); n++ )
				{
					String sOpName2 = ((ExpElement)arSub.elementAt(n)).GetExpName();
					if( sOpName2.length() == 1 && sOpName2.charAt(0) == chLBracket[0] )
						nSkip++;
					else if( sOpName2.length() == 1 && sOpName2.charAt(0) == chRBracket[0] )
					{
						if( nSkip > 0 ) nSkip--;
						else
						{
							// move the bracket contents under the opening bracket element
							ExpElement pCur = (ExpElement)arSub.elementAt(i);
							// Empty brackets "()" leave the bracket node with no children.
							if( n - i > 1 )
							{
								Vector arBrSub = pCur.m_arSub;
								for( int j = i+1; j < n; j++ )
								{
									arBrSub.addElement(arSub.elementAt(i+1));
									arSub.removeElementAt(i+1);
								}
							}
							// After the contents are moved out, the closing bracket sits at i+1.
							arSub.removeElementAt(i+1);
							makeTree(pCur);
							bFound = true;
							break;
						}
					}
				}
				if( !bFound ) throw new Exception("Brackets pair not match");
			}
		}
	}

	/**
	 * Each pass finds the lowest priority among unattached unary operators and then walks right to
	 * left, so each operator takes its right neighbour. For example, [-, -, x] becomes -( -(x) ).
	 * Passes repeat until none attaches anything; a function name followed by a bracket node takes
	 * that node as its argument.
	 */
	private void collapseUnaryOperations(ExpElement p) 
	{
		boolean bProceeded;
		do
		{
			bProceeded = false;
			Vector arSub = p.m_arSub;
			if( arSub.size() > 1 )
			{
				int i;
				int nPriority = 255;

				for( i = 0; i < arSub.size(); i++ )
				{
					ExpElement pCur = (ExpElement)arSub.elementAt(i);
					if( pCur.m_nArguments == 1 && pCur.m_nPriority < nPriority && pCur.m_arSub.size() == 0 )
					nPriority = pCur.m_nPriority;
				}
				
				for( i = arSub.size()-2; i >=0; i-- )
				{
					ExpElement pCur = (ExpElement)arSub.elementAt(i);
					if( pCur.m_nArguments == 1 && pCur.m_nPriority == nPriority && pCur.m_arSub.size() == 0 )
					{
						pCur.m_arSub.addElement(arSub.elementAt(i+1));
						arSub.removeElementAt(i+1);
						bProceeded = true;
					}
				}
			}
		}
		while( bProceeded );
	}

	/**
	 * Each pass finds the lowest priority among unattached binary operators and walks left to
	 * right, so each operator takes both of its neighbours and i-- looks at the new node again.
	 * This gives left grouping: [a, -, b, -, c] becomes -( -(a,b), c ). Operators at either end
	 * are never attached.
	 */
	private void collapseBinaryOperations(ExpElement p) 
	{
		boolean bProceeded;
		do
		{
			bProceeded = false;
			Vector arSub = p.m_arSub;
			if( arSub.size() > 2 )
			{
				int i;
				int nPriority = 255;
				for( i = 0; i < arSub.size(); i++ )
				{
					ExpElement pCur = (ExpElement)arSub.elementAt(i);
					if( pCur.m_nArguments == 2 && pCur.m_nPriority < nPriority && pCur.m_arSub.size() == 0 )
					nPriority = pCur.m_nPriority;
				}
				
				for( i = 1; i < arSub.size()-1; i++ )
				{
					ExpElement pCur = (ExpElement)arSub.elementAt(i);
					if( pCur.m_nArguments == 2 && pCur.m_nPriority == nPriority && pCur.m_arSub.size() == 0 )
					{
						pCur.m_arSub.addElement(arSub.elementAt(i-1));
						pCur.m_arSub.addElement(arSub.elementAt(i+1));
						arSub.removeElementAt(i+1);
						arSub.removeElementAt(i-1);
						i--;
						bProceeded = true;
					}
				}
			}
		}
		while( bProceeded );
	}

	/**
	 * Brackets must collapse first so that operators see whole bracket subtrees as single
	 * operands; unary operators attach before binary ones, whatever their priority.
	 */
	private void makeTree(ExpElement p) throws Exception
	{
		collapseBrackets( p );
		collapseUnaryOperations( p );
		collapseBinaryOperations( p );
	}

}
