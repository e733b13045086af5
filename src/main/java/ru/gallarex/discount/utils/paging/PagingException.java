/*
 * Unchecked exception carrying a message, visible only inside the paging package.
 */
package ru.gallarex.discount.utils.paging;

class PagingException extends RuntimeException {
    PagingException(String msg) {
        super(msg);
    }
}
