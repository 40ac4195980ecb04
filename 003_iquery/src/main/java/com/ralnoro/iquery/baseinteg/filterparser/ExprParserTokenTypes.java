// $ANTLR 2.7.7 (20060906): "Expr.g" -> "ExprParser.java"$

package com.ralnoro.iquery.baseinteg.filterparser;

public interface ExprParserTokenTypes {
	int EOF = 1;
	int NULL_TREE_LOOKAHEAD = 3;
	/**
	 * These are the keyword types that the lexer's literals table gives to or, and and not.
	 */
	int OR = 4;
	int AND = 5;
	int NOT = 6;
	int INT = 7;
	int LPAREN = 8;
	int RPAREN = 9;
	int WS = 10;
	int WORD = 11;
}
