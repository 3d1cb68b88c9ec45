package com.mivolor.etoolc.bean;

/**
 * Reply to words sent to a word book (TextBookService.submitWords).
 */
public class SubmitWordsBean extends BaseHttpResponse<Object> {
}
