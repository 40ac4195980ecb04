header {
package com.ralnoro.iquery.baseinteg.filterparser;
}

// Filter-combination expressions of the information-map services: filter numbers joined with
// AND, OR, NOT and parentheses, e.g. "(0 and 1) or not 2". Operators become tree roots.
class ExprParser extends Parser;
options {
    buildAST = true;
    k = 1;
    defaultErrorHandler = false;
}

expr : orExpr EOF! ;

orExpr : andExpr (OR^ andExpr)* ;

andExpr : notExpr (AND^ notExpr)* ;

notExpr : NOT^ notExpr | atom ;

atom : INT | LPAREN! orExpr RPAREN! ;

class ExprLexer extends Lexer;
options {
    k = 1;
    caseSensitiveLiterals = false;
    testLiterals = false;
    charVocabulary = '\u0000'..'\uFFFE';
}

tokens {
    AND = "and";
    OR = "or";
    NOT = "not";
}

WS : (' ' | '\t' | '\r' | '\n') { $setType(Token.SKIP); } ;

LPAREN : '(' ;

RPAREN : ')' ;

INT : ('0'..'9')+ ;

WORD options { testLiterals = true; } : ('a'..'z' | 'A'..'Z')+ ;
