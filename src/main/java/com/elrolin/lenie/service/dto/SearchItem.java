package com.elrolin.lenie.service.dto;

/**
 * Defines a single search item (book, CD, DVD, etc).
 */
public class SearchItem extends Item {
  
}
