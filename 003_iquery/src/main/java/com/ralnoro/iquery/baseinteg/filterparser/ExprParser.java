// $ANTLR 2.7.7 (20060906): "Expr.g" -> "ExprParser.java"$

package com.ralnoro.iquery.baseinteg.filterparser;

import antlr.TokenStreamException;
import antlr.TokenStreamIOException;
import antlr.ANTLRException;
import antlr.LLkParser;
import antlr.Token;
import antlr.TokenStream;
import antlr.RecognitionException;
import antlr.NoViableAltException;
import antlr.MismatchedTokenException;
import antlr.SemanticException;
import antlr.collections.impl.BitSet;
import antlr.collections.AST;
import java.util.Hashtable;
import antlr.ASTFactory;
import antlr.ASTPair;
import antlr.collections.impl.ASTArray;

public class ExprParser extends antlr.LLkParser       implements ExprParserTokenTypes
 {

/**
 * k is the number of tokens the parser can look ahead; the public constructor uses 1. With a null
 * class map, the factory builds its default node type for every token.
 */
protected ExprParser(TokenStream lexer, int k) {
  super(lexer,k);
  tokenNames = _tokenNames;
  buildTokenTypeASTClassMap();
  astFactory = new ASTFactory(getTokenTypeToASTClassMap());
}

public ExprParser(TokenStream lexer) {
  this(lexer,1);
}

	/**
	 * Top rule: the whole input must be one or-expression followed by end of input, so trailing
	 * tokens, as in "1 2", fail at the EOF match.
	 */
	public final void expr() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST expr_AST = null;
		
		orExpr();
		astFactory.addASTChild(currentAST, returnAST);
		match(Token.EOF_TYPE);
		expr_AST = (AST)currentAST.root;
		returnAST = expr_AST;
	}
	
	/**
	 * Lowest precedence. Each OR becomes the new root over the tree built so far, which gives left
	 * association: "1 or 2 or 3" yields (or (or 1 2) 3), and "1 or 2 and 3" yields (or 1 (and 2
	 * 3)).
	 */
	public final void orExpr() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST orExpr_AST = null;
		
		andExpr();
		astFactory.addASTChild(currentAST, returnAST);
		{
		_loop4:
		do {
			if ((LA(1)==OR)) {
				AST tmp2_AST = null;
				tmp2_AST = astFactory.create(LT(1));
				astFactory.makeASTRoot(currentAST, tmp2_AST);
				match(OR);
				andExpr();
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				break _loop4;
			}
			
		} while (true);
		}
		orExpr_AST = (AST)currentAST.root;
		returnAST = orExpr_AST;
	}
	
	/**
	 * Same shape as orExpr one level down, so AND binds tighter than OR and chains from left to
	 * right.
	 */
	public final void andExpr() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST andExpr_AST = null;
		
		notExpr();
		astFactory.addASTChild(currentAST, returnAST);
		{
		_loop7:
		do {
			if ((LA(1)==AND)) {
				AST tmp3_AST = null;
				tmp3_AST = astFactory.create(LT(1));
				astFactory.makeASTRoot(currentAST, tmp3_AST);
				match(AND);
				notExpr();
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				break _loop7;
			}
			
		} while (true);
		}
		andExpr_AST = (AST)currentAST.root;
		returnAST = andExpr_AST;
	}
	
	/**
	 * NOT is a prefix operator that recurses into itself, so "not not 1" gives (not (not 1)). Only
	 * NOT, INT or '(' may start an operand here; any other token, a plain WORD included, throws
	 * NoViableAltException.
	 */
	public final void notExpr() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST notExpr_AST = null;
		
		switch ( LA(1)) {
		case NOT:
		{
			AST tmp4_AST = null;
			tmp4_AST = astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp4_AST);
			match(NOT);
			notExpr();
			astFactory.addASTChild(currentAST, returnAST);
			notExpr_AST = (AST)currentAST.root;
			break;
		}
		case INT:
		case LPAREN:
		{
			atom();
			astFactory.addASTChild(currentAST, returnAST);
			notExpr_AST = (AST)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		returnAST = notExpr_AST;
	}
	
	/**
	 * An operand is either an INT leaf or a parenthesised or-expression. The parentheses are
	 * matched but not put in the tree; only the inner expression is.
	 */
	public final void atom() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST atom_AST = null;
		
		switch ( LA(1)) {
		case INT:
		{
			AST tmp5_AST = null;
			tmp5_AST = astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp5_AST);
			match(INT);
			atom_AST = (AST)currentAST.root;
			break;
		}
		case LPAREN:
		{
			match(LPAREN);
			orExpr();
			astFactory.addASTChild(currentAST, returnAST);
			match(RPAREN);
			atom_AST = (AST)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		returnAST = atom_AST;
	}
	
	
	/**
	 * Indexed by token type for messages: index 4 is "or" and 7 is INT, matching
	 * ExprParserTokenTypes.
	 */
	public static final String[] _tokenNames = {
		"<0>",
		"EOF",
		"<2>",
		"NULL_TREE_LOOKAHEAD",
		"\"or\"",
		"\"and\"",
		"\"not\"",
		"INT",
		"LPAREN",
		"RPAREN",
		"WS",
		"WORD"
	};
	
	protected void buildTokenTypeASTClassMap() {
		tokenTypeToASTClassMap=null;
	};
	
	
	}
