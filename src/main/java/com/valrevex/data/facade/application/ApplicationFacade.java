/*
 * Declares the data operations the application layer relies on: lookups, creates and updates for
 * users, applications, media, genres, files, profiles and transactions, plus queries for ads, push
 * tokens, nutrient rows and ratings. Callers pass ids or names and work with the dto types, such
 * as Ads, File, Genre and Usda. Lookups that can match several rows return lists, while create and
 * update calls return the resulting object.
 */
package com.valrevex.data.facade.application;

import com.valrevex.data.dto.application.Ads;
import com.valrevex.data.dto.application.Application;
import com.valrevex.data.dto.application.File;
import com.valrevex.data.dto.application.Genre;
import com.valrevex.data.dto.application.Media;
import com.valrevex.data.dto.application.Profile;
import com.valrevex.data.dto.application.Transaction;
import com.valrevex.data.dto.application.Usda;
import com.valrevex.data.dto.application.User;

import java.io.Serializable;
import java.util.List;

public interface ApplicationFacade<T, PK extends Serializable> {
	
	 String findString();
		
	 /**
	  * Returns a list, so one device id can yield more than one user.
	  */
	 List<User> findByDeviceId(String deviceId);
	 
	 List<Application> findByApplicationName(String applicationName);
	
	 User createUser(User user);
	 
	 List<Media> findAllMediaByApplicationId(Long applicationId);
	 
	 Media createMedia(Media media);
	 
	 Media updateMedia(Media media);
	 
	 Genre createGenre(Genre genre);
	 
	 Genre updateGenre(Genre genre);
	 
	 User findUserById(Long userId);
	 
	 User updateUser(User user);
			 	
	 List<Genre> findAllGenreByApplicationId(Long applicationId);
	 
	 List<Media> findAllMediaByGenreId(Long genreId);
			 
	 List<File> findFileByMediaId(Long mediaId);
	 
	 File createFile(final File file);
	 
	 File updateFile(final File file);
	 
	 List<String> findAllActiveTokenByApplication(Long applicationId);
	 
	 /**
	  * Like the other push-user query, this takes an application id and a push id and returns
	  * strings, as findAllActiveTokenByApplication does.
	  */
	 List<String> findAllZippoPushUsers(Long applicationId, Long pushId);
	 
	 List<String> findAllLadyluckPushUsers(Long applicationId, Long pushId);
	
	 boolean addApplicationToUser(final Long userId,final Long applicationId);
	
	 boolean deActiveUserByToken(final String token, final Long userId);
	
	 boolean updateApplicationToUser(final Long userId, final Long applicationId,
												  final String deviceId);
	
	 Application createApplication(Application application);
	
	 Application updateApplication(final Long applicationId, final String applicationName);
	 
	/**
	 * Looks up nutrient rows by their ndbNo string rather than by usdaId, and may return several
	 * rows.
	 */
	List<Usda> findNutrientsForFood(String ndbNo);

	Profile createProfile(Profile profile);
	
	Profile updateProfile(Profile profile);

	Profile getGirlOfDay();

	Profile getGirlOfMonth();	 
	
	List<File> getFileByProfileId(Long profileId);
	
	List<Ads> findLiveAdsByApplicationId(Long appId);
	/**
	 * Each rating getter and incrementer takes a single media or profile id and returns the rating
	 * as a Long.
	 */
	Long getRatingByMediaId(Long mediaId);
	Long getRatingByProfileId(Long profileId);
	Long incrementRatingByMediaId(Long mediaId);
	Long incrementRatingByProfileId(Long profileId);

	Transaction createTransaction(final Transaction transaction);

    List<Transaction> findTransactionsByPhonenumber(final String phoneNumber);

}
