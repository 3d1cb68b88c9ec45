package com.mivolor.etoolc.bean;

/**
 * Reply to new words sent to a textbook (TextBookService.submitNewWords).
 */
public class NewWordsBean extends BaseHttpResponse<Object> {
}
