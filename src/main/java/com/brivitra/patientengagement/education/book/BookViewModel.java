package com.brivitra.patientengagement.education.book;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.education.EducationServices;
import com.brivitra.patientengagement.education.models.EducationElementList;
import com.brivitra.patientengagement.education.models.GetBookResponse;

/**
 * ViewModel of an education book.  Provides a MutableLiveData of the book's contents (EducationElementList).
 */
public class BookViewModel extends ViewModel {

    private MutableLiveData<EducationElementList> bookData;
    private BookErrorListener errorListener;

    /**
     * Runs at most once per ViewModel, when getBook first creates bookData. With no encounter it
     * returns without a request or an error callback, so observers never receive a value.
     */
    private void loadBook(String bookId, final EncounterContext encounterContext) {

        IPEEncounter encounter = encounterContext.getEncounter();
        if (encounter == null) {
            return;
        }
        IWebService ws = EducationServices.getWebServices().fetchBook(bookId, encounterContext, encounter.getIdentifier(), encounter.getSecondaryIdentifier());
        ws.setOnCompleteListener(new OnWebServiceCompleteListener<GetBookResponse>() {
            @Override
            public void onWebServiceComplete(GetBookResponse book) {
                // postValue is used because the callback thread is not known here. postValue is
                // safe from any thread, while setValue must be called on the main thread.
                bookData.postValue(book.getBook());
            }
        }).setOnErrorListener(new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException ex) {
                // The field is copied to a local so that the null check and the call see the same
                // listener even if setErrorListener runs in between.
                BookErrorListener errorListener = BookViewModel.this.errorListener;
                if (errorListener != null) {
                    errorListener.onBookError(ex);
                }
            }
        }).run();
    }

    private void loadBookForPatient(String bookId, final PatientContext patientContext) {
        IWebService ws = EducationServices.getWebServices().fetchBookForPatient(bookId, patientContext);
        ws.setOnCompleteListener(new OnWebServiceCompleteListener<GetBookResponse>() {
            @Override
            public void onWebServiceComplete(GetBookResponse book) {
                bookData.postValue(book.getBook());
            }
        }).setOnErrorListener(new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException ex) {
                BookErrorListener errorListener = BookViewModel.this.errorListener;
                if (errorListener != null) {
                    errorListener.onBookError(ex);
                }
            }
        }).run();
    }

    /**
     * get the book to be read
     * @param bookId: the id of the book to load
     * @param encounterContext: the encounter context which the book is associated with.
     * @return the book data which is available to be observed
     */
    MutableLiveData<EducationElementList> getBook(String bookId, EncounterContext encounterContext) {
        // Only the first call loads the book. Later calls return the same LiveData whatever bookId
        // or context they pass, and so does a call to getBookForPatient, since both share
        // bookData.
        if (bookData == null) {
            bookData = new MutableLiveData<EducationElementList>();
            loadBook(bookId, encounterContext);
        }
        return bookData;
    }

    /**
     * get the book to be read in the context of a patient
     * @param bookId: the id of the book to load
     * @param patientContext: the patient context which the book is associated with.
     * @return the book data which is available to be observed
     */
    MutableLiveData<EducationElementList> getBookForPatient(String bookId, PatientContext patientContext) {
        // Shares bookData with getBook, so whichever method is called first decides which request
        // is made.
        if (bookData == null) {
            bookData = new MutableLiveData<EducationElementList>();
            loadBookForPatient(bookId, patientContext);
        }
        return bookData;
    }

    /**
     * An interface to listen for errors which occur while loading the book.
     */
    interface BookErrorListener {
        void onBookError(WebServiceFailedException ex);
    }

    /**
     * Sets an error listener for the book
     * If you do not set an error listener, then errors will not be delivered
     * @param bookErrorListener The listener to receive calls for errors
     */
    public void setErrorHandler(BookErrorListener bookErrorListener) {
        // Only errors that arrive after this is set are delivered. Earlier errors are not stored
        // or replayed.
        this.errorListener = bookErrorListener;
    }

}
