/*
 * Defines storage for a list of items: list them all, save a list, or clear them.
 */
package be.zalvitra.android.utils.service;

import java.util.List;

public interface StorageService<E> {

	List<E> listAllItems() throws Exception;

	void saveItems(List<E> items) throws Exception;

	void reset() throws Exception;

}
