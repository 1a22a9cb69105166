CREATE TABLE IF NOT EXISTS qualitometres_points_operations (
  codequalitometre double precision NOT NULL,
  codeoperation double precision NOT NULL,
  datedebut timestamp, heuredebut timestamp, datefin timestamp, heurefin timestamp,
  longeur double precision, largeurmoyenne double precision, interpretation varchar,
  qualification double precision, statut double precision, commentaires varchar,
  modeconservationprincipal double precision, modeconservationsecondaire double precision,
  superficiemouillee double precision, situationparticuliere varchar, codepoint double precision,
  codedeterminateur double precision, codeproducteur double precision, codepreleveur double precision,
  supportbiologique double precision, protocolebiologique double precision, vitesse double precision,
  ombrag double precision, continu boolean, commentaireresultat varchar, microprelevement boolean,
  saisonnalite varchar, localisation varchar, contactproducteur double precision,
  contactpreleveur double precision, contactdeterminateur double precision, methodeanalyse varchar,
  accreditation double precision, bancarisationautorise boolean, codecampagne double precision,
  datemaj timestamp, loginmaj varchar,
  PRIMARY KEY (codequalitometre, codeoperation)
);

CREATE TABLE IF NOT EXISTS prelevements (
  codequalitometre double precision NOT NULL,
  codeoperation double precision NOT NULL,
  numprelevement double precision NOT NULL,
  dateprelevement timestamp,
  codeproducteurprincipal double precision, codelaboprincipal double precision, codesupportprincipal double precision,
  PRIMARY KEY (codequalitometre, numprelevement)
);

CREATE TABLE IF NOT EXISTS seuils_parametres (
  codeseuil integer NOT NULL,
  codeparametre varchar NOT NULL,
  valeurmin double precision, valeurmax double precision,
  PRIMARY KEY (codeseuil, codeparametre)
);

-- Each qualitometer keeps its analyses in a table of its own, analyses_<its code in lower case>,
-- made with: CREATE TABLE analyses_<code> (LIKE analyses_template INCLUDING ALL);
CREATE TABLE IF NOT EXISTS analyses_template (
  numprelevement double precision NOT NULL,
  numanalyse double precision NOT NULL,
  codequalitometre double precision,
  codeparametre varchar NOT NULL,
  resultat double precision, codeunite varchar, coderemarque double precision,
  lq double precision, ld double precision, codefraction double precision, codemethode double precision,
  dateanalyse timestamp, codeproducteur double precision, codelabo double precision,
  statutmesure double precision, codequalification double precision, codesupport double precision,
  PRIMARY KEY (numprelevement, numanalyse)
);
